// Stand-in for the IDE host's ComboBoxAction: a toolbar button that shows its text and opens a popup of actions.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import javax.swing.JComponent

abstract class ComboBoxAction : AnAction() {
  abstract fun createPopupActionGroup(button: JComponent, dataContext: DataContext): ActionGroup

  override fun actionPerformed(e: AnActionEvent) {}
}
