// Stand-in for the IDE host's Messages: message, confirmation and input dialogs over JOptionPane.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.KeyboardFocusManager
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val OK = 0
  const val YES = 0

  @JvmStatic
  fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")

  @JvmStatic
  fun showErrorDialog(project: Project?, message: String?, title: String) =
    showMessage(message ?: "", title, JOptionPane.ERROR_MESSAGE)

  @JvmStatic
  fun showWarningDialog(project: Project?, message: String, title: String) =
    showMessage(message, title, JOptionPane.WARNING_MESSAGE)

  @JvmStatic
  fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
    TestDialogManager.getTestImplementation()?.let { return it.show(message) }
    return JOptionPane.showConfirmDialog(parent(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon)
  }

  /** Asks again while the validator refuses the text; null when cancelled (or refused under a test answer). */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?, initialValue: String?,
                      validator: InputValidator?): String? {
    TestDialogManager.getTestInputImplementation()?.let { test ->
      return test.show(message)?.takeIf { validator?.checkInput(it) != false }
    }
    var value = initialValue
    while (true) {
      value = JOptionPane.showInputDialog(parent(), message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value) as String?
              ?: return null
      if (validator == null || validator.checkInput(value)) return value
    }
  }

  private fun showMessage(message: String, title: String, type: Int) {
    TestDialogManager.getTestImplementation()?.let { it.show(message); return }
    JOptionPane.showMessageDialog(parent(), message, title, type)
  }

  /**
   * The active window is the parent whatever project is passed, while the IDE puts the dialog over
   * that project's frame.
   */
  private fun parent() = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
}
