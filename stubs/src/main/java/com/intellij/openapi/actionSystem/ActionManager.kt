// Stand-in for the IDE host's ActionManager: the actions and groups of plugin.xml `<actions>`, toolbars and popup menus.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginXml
import org.w3c.dom.Element
import javax.swing.JComponent
import javax.swing.JPopupMenu

class ActionPopupMenu internal constructor(val component: JPopupMenu)

class ActionManager private constructor() {
  private val actions = LinkedHashMap<String, AnAction>()

  init {
    PluginXml.actions.forEach { register(it, null) }
  }

  private fun register(e: Element, parent: DefaultActionGroup?) {
    val action: AnAction? = when (e.tagName) {
      "action" -> PluginXml.instantiate<AnAction>(e.getAttribute("class"))
      "group" -> (if (e.hasAttribute("class")) PluginXml.instantiate(e.getAttribute("class")) else DefaultActionGroup())
        .also { it.isPopup = e.getAttribute("popup") == "true" }
      "reference" -> actions[e.getAttribute("ref")]
      "separator" -> Separator.create()
      else -> null
    }
    if (action == null) return
    if (e.tagName == "action" || e.tagName == "group") {
      val p = action.templatePresentation
      if (p.text == null && e.hasAttribute("text")) p.text = e.getAttribute("text")
      if (p.description == null && e.hasAttribute("description")) p.description = e.getAttribute("description")
      actions[e.getAttribute("id")] = action
    }
    parent?.add(action)
    PluginXml.children(e, null).forEach { child ->
      if (child.tagName == "add-to-group") (actions[child.getAttribute("group-id")] as? DefaultActionGroup)?.add(action)
      else if (action is DefaultActionGroup) register(child, action)
    }
  }

  fun getAction(id: String): AnAction? = actions[id]

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = ActionToolbar(place, group, horizontal)

  fun createActionPopupMenu(place: String, group: ActionGroup): ActionPopupMenu =
    ActionPopupMenu(ActionUi.popupMenu(group, place) { it.invoker as? JComponent })

  companion object {
    private val manager by lazy { ActionManager() }

    @JvmStatic
    fun getInstance(): ActionManager = manager
  }
}
