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

  /** An `<action id class text>` or a `<group id>` of such actions. */
  private fun register(e: Element, parent: DefaultActionGroup?) {
    val action = if (e.tagName == "group") DefaultActionGroup() else PluginXml.instantiate<AnAction>(e.getAttribute("class"))
    val p = action.templatePresentation
    if (p.text == null && e.hasAttribute("text")) p.text = e.getAttribute("text")
    actions[e.getAttribute("id")] = action
    parent?.add(action)
    if (action is DefaultActionGroup) PluginXml.children(e, null).forEach { register(it, action) }
  }

  fun getAction(id: String): AnAction? = actions[id]

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = ActionToolbar(group, horizontal)

  fun createActionPopupMenu(place: String, group: ActionGroup): ActionPopupMenu =
    ActionPopupMenu(ActionUi.popupMenu(group) { it.invoker as? JComponent })

  companion object {
    private val manager by lazy { ActionManager() }

    @JvmStatic
    fun getInstance(): ActionManager = manager
  }
}
