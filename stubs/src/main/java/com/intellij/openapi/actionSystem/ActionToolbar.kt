// Stand-in for the IDE host's action toolbar: a row of buttons for a group's visible actions, updated twice a second while shown.
package com.intellij.openapi.actionSystem

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import java.awt.Component
import java.awt.Container
import java.awt.Insets
import javax.swing.AbstractButton
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JSeparator
import javax.swing.JToggleButton
import javax.swing.SwingConstants
import javax.swing.Timer
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

class ActionToolbar internal constructor(private val group: ActionGroup, private val horizontal: Boolean) {
  val component = JPanel()
  private var target: JComponent? = null
  private val buttons = mutableListOf<Pair<AnAction, Component>>()
  private val timer = Timer(500) { updateActionsImmediately() }

  init {
    component.layout = BoxLayout(component, if (horizontal) BoxLayout.X_AXIS else BoxLayout.Y_AXIS)
    component.addHierarchyListener { if (component.isShowing) timer.start() else timer.stop() }
    updateActionsImmediately()
  }

  fun setTargetComponent(component: JComponent?) {
    target = component
  }

  private val context get() = DataManager.getDataContext(target ?: component)

  private fun updateActionsImmediately() {
    val events = ActionUi.visible(group, context)
    if (events.map { it.first } != buttons.map { it.first }) {
      component.removeAll()
      buttons.clear()
      events.forEach { (action, _) -> buttons += action to createButton(action).also { component.add(it) } }
      component.revalidate()
      component.repaint()
    }
    events.zip(buttons).forEach { (visible, shown) ->
      val (action, event) = visible
      val p = event.presentation
      (shown.second as? AbstractButton)?.apply {
        // Buttons show text only, never the presentation's icon, whatever displayTextInToolbar
        // returns, and groups and combo boxes get a down-arrow suffix. The platform's toolbar
        // shows icons.
        text = ActionUi.text(action, p) + if (action is ComboBoxAction || action is ActionGroup) " \u25BE" else ""
        toolTipText = p.description ?: p.text
        isEnabled = p.isEnabled
        isSelected = p.isSelected
      }
    }
  }

  private fun createButton(action: AnAction): Component {
    if (action is Separator) return JSeparator(if (horizontal) SwingConstants.VERTICAL else SwingConstants.HORIZONTAL)
    val button = if (action is ToggleAction) JToggleButton() else JButton()
    button.isFocusable = false
    button.margin = Insets(2, 4, 2, 4)
    button.addActionListener {
      when (action) {
        is ComboBoxAction -> ActionUi.popupMenu(action.createPopupActionGroup(button, context)) { button }.show(button, 0, button.height)
        is ActionGroup -> ActionUi.popupMenu(action) { button }.show(button, 0, button.height)
        else -> ActionUi.perform(action, context)
      }
      updateActionsImmediately()
    }
    return button
  }
}

internal object ActionUi {
  fun text(action: AnAction, p: Presentation) = p.text ?: action.javaClass.simpleName

  fun perform(action: AnAction, context: DataContext) {
    val e = AnActionEvent.updated(action, context)
    if (e.presentation.isEnabledAndVisible) action.actionPerformed(e)
  }

  /** The visible actions of a group with their updated events; non-popup subgroups are inlined, separators trimmed. */
  fun visible(group: ActionGroup, context: DataContext): List<Pair<AnAction, AnActionEvent>> {
    val result = mutableListOf<Pair<AnAction, AnActionEvent>>()
    for (action in group.getChildren(AnActionEvent.updated(group, context))) {
      val e = AnActionEvent.updated(action, context)
      when {
        action is Separator -> if (result.isNotEmpty() && result.last().first !is Separator) result += action to e
        !e.presentation.isVisible -> {}
        action is ActionGroup && !action.isPopup -> result += visible(action, context)
        else -> result += action to e
      }
    }
    return result.dropLastWhile { it.first is Separator }
  }

  fun popupMenu(group: ActionGroup, invoker: (JPopupMenu) -> Component?): JPopupMenu {
    val menu = JPopupMenu()
    menu.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
        menu.removeAll()
        fill(menu, group, DataManager.getDataContext(invoker(menu)))
      }

      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {}
      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    })
    return menu
  }

  private fun fill(menu: Container, group: ActionGroup, context: DataContext) {
    for ((action, e) in visible(group, context)) {
      val p = e.presentation
      val item = when (action) {
        is Separator -> JPopupMenu.Separator()
        is ActionGroup -> JMenu(text(action, p)).also { fill(it.popupMenu, action, context) }
        is ToggleAction -> JCheckBoxMenuItem(text(action, p), p.isSelected)
        else -> if (p.icon === AllIcons.Actions.Checked) JCheckBoxMenuItem(text(action, p), true) else JMenuItem(text(action, p))
      }
      if (item is JMenuItem && item !is JMenu) item.addActionListener { perform(action, context) }
      item.isEnabled = p.isEnabled
      menu.add(item)
    }
  }
}
