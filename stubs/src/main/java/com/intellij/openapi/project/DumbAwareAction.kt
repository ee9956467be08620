// Stand-in for the IDE host's DumbAwareAction and DumbAwareToggleAction: actions usable at any time.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import javax.swing.Icon

abstract class DumbAwareAction(text: String? = null, description: String? = null, icon: Icon? = null) :
  AnAction(text, description, icon), DumbAware {
  companion object {
    @JvmStatic
    fun create(text: String?, icon: Icon? = null, perform: (AnActionEvent) -> Unit): DumbAwareAction =
      object : DumbAwareAction(text, null, icon) {
        override fun actionPerformed(e: AnActionEvent) = perform(e)
      }
  }
}

abstract class DumbAwareToggleAction(text: String? = null, description: String? = null, icon: Icon? = null) :
  ToggleAction(text, description, icon), DumbAware
