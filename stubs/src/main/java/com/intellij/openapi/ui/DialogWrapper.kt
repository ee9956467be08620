// Stand-in for the IDE host's DialogWrapper: a modal JDialog around the centre panel with OK/Cancel and validation.
package com.intellij.openapi.ui

import com.intellij.ide.IdeBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dialog
import java.awt.FlowLayout
import java.awt.KeyboardFocusManager
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

abstract class DialogWrapper(project: Project?,
                             canBeParent: Boolean = true,
                             ideModalityType: IdeModalityType = IdeModalityType.IDE) {
  enum class IdeModalityType { IDE, PROJECT }

  val disposable: Disposable = Disposer.newDisposable()
  var title: String = ""
  private var isOK = false

  private var centerPanel: JComponent? = null
  private var window: JDialog? = null
  private val errorLabel = JLabel().apply { foreground = Color.RED }

  /** Builds the centre panel at once; the window is made only by [show]. */
  protected open fun init() {
    centerPanel = createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun doValidate(): ValidationInfo? = null

  /**
   * Nothing here reads this key, so a dialog's size and place are not remembered between openings,
   * unlike the IDE.
   */
  protected open fun getDimensionServiceKey(): String? = null

  /** The stand-in validates at once, so the delay is not kept. */
  fun setValidationDelay(delay: Int) {}

  /** Shows the current validation message (or none) below the centre panel. */
  fun validate() = showError(doValidate()?.message)

  private fun showError(message: String?) {
    errorLabel.text = message ?: ""
  }

  fun show() {
    if (TestDialogManager.isTestMode()) {
      if (doValidate() == null) doOKAction() else close(false)
      return
    }
    val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
    // Always application-modal whatever ideModalityType asks, while the IDE makes a PROJECT dialog
    // modal only to its project's window.
    val dialog = JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL)
    window = dialog
    val ok = JButton(IdeBundle.message("button.ok")).apply { addActionListener { okPressed() } }
    val cancel = JButton(IdeBundle.message("button.cancel")).apply { addActionListener { close(false) } }
    val south = JPanel(BorderLayout()).apply {
      add(errorLabel, BorderLayout.NORTH)
      add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.EAST)
    }
    dialog.contentPane = object : JPanel(BorderLayout(0, 8)) {
      /** Rows shown after the window opened, or an error message, may want more room: the window grows to hold them. */
      override fun doLayout() {
        super.doLayout()
        val size = dialog.preferredSize
        if (size.width > dialog.width || size.height > dialog.height) {
          SwingUtilities.invokeLater { dialog.setSize(maxOf(dialog.width, size.width), maxOf(dialog.height, size.height)) }
        }
      }
    }.apply {
      border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
      centerPanel?.let { add(it, BorderLayout.CENTER) }
      add(south, BorderLayout.SOUTH)
    }
    dialog.rootPane.defaultButton = ok
    dialog.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    dialog.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = close(false)
    })
    dialog.pack()
    dialog.setLocationRelativeTo(owner)
    dialog.isVisible = true
  }

  fun showAndGet(): Boolean {
    show()
    return isOK
  }

  private fun okPressed() {
    val info = doValidate()
    if (info != null) {
      showError(info.message)
      info.component?.requestFocusInWindow()
      return
    }
    doOKAction()
  }

  protected open fun doOKAction() = close(true)

  private fun close(ok: Boolean) {
    isOK = ok
    window?.dispose()
    window = null
    Disposer.dispose(disposable)
  }
}
