// Stand-in for the IDE host's action: a presentation template, update() and actionPerformed().
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.DumbAware
import javax.swing.Icon

enum class ActionUpdateThread { BGT, EDT }

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
  val templatePresentation = Presentation(text, description, icon)

  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
  open fun displayTextInToolbar(): Boolean = false
  open fun isDumbAware(): Boolean = this is DumbAware

  override fun toString(): String = templatePresentation.text ?: javaClass.simpleName
}

class Presentation(var text: String? = null, var description: String? = null, var icon: Icon? = null) {
  var isEnabled = true
  var isVisible = true
  /**
   * Selection is a plain field here, set by ToggleAction.update. The platform keeps it as a
   * presentation client property through Toggleable.
   */
  internal var isSelected = false

  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  fun clone(): Presentation = Presentation(text, description, icon).also {
    it.isEnabled = isEnabled
    it.isVisible = isVisible
    it.isSelected = isSelected
  }
}

abstract class ToggleAction(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon) {
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun update(e: AnActionEvent) {
    e.presentation.isSelected = isSelected(e)
  }

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

abstract class ActionGroup : AnAction() {
  var isPopup: Boolean = false

  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(actions: List<AnAction>) : ActionGroup() {
  private val children = actions.toMutableList()

  constructor(vararg actions: AnAction) : this(actions.toList())

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()

  fun add(action: AnAction) {
    children += action
  }
}

class Separator private constructor() : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    private val INSTANCE = Separator()

    @JvmStatic
    fun create(): Separator = INSTANCE
  }
}
