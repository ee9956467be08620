// Stand-in for the IDE host's DialogWrapper: a modal JDialog around the centre panel with OK/Cancel and validation.
package com.intellij.openapi.ui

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
import javax.swing.WindowConstants

abstract class DialogWrapper(project: Project?,
                             canBeParent: Boolean = true,
                             private val ideModalityType: IdeModalityType = IdeModalityType.IDE) {
  enum class IdeModalityType { IDE, PROJECT, MODELESS }

  val disposable: Disposable = Disposer.newDisposable()
  var title: String = ""
  var exitCode: Int = CANCEL_EXIT_CODE
    private set
  val isOK: Boolean
    get() = exitCode == OK_EXIT_CODE

  private var centerPanel: JComponent? = null
  private var window: JDialog? = null
  private val errorLabel = JLabel().apply { foreground = Color.RED }

  /** Builds the centre panel at once; the window is made only by [show]. */
  protected open fun init() {
    centerPanel = createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun doValidate(): ValidationInfo? = null

  protected open fun getDimensionServiceKey(): String? = null

  open fun getPreferredFocusedComponent(): JComponent? = null

  /** The stand-in validates at once, so the delay is not kept. */
  fun setValidationDelay(delay: Int) {}

  /** Shows the current validation message (or none) below the centre panel. */
  fun validate() = showError(doValidate()?.message)

  private fun showError(message: String?) {
    errorLabel.text = message ?: ""
    window?.let { it.setSize(maxOf(it.width, it.preferredSize.width), maxOf(it.height, it.preferredSize.height)) }
  }

  fun show() {
    if (TestDialogManager.isTestMode()) {
      if (doValidate() == null) doOKAction() else close(CANCEL_EXIT_CODE)
      return
    }
    val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
    val modality = if (ideModalityType == IdeModalityType.MODELESS) Dialog.ModalityType.MODELESS
                   else Dialog.ModalityType.APPLICATION_MODAL
    val dialog = JDialog(owner, title, modality)
    window = dialog
    val ok = JButton("OK").apply { addActionListener { okPressed() } }
    val cancel = JButton("Cancel").apply { addActionListener { doCancelAction() } }
    val south = JPanel(BorderLayout()).apply {
      add(errorLabel, BorderLayout.NORTH)
      add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(ok); add(cancel) }, BorderLayout.EAST)
    }
    dialog.contentPane = JPanel(BorderLayout(0, 8)).apply {
      border = BorderFactory.createEmptyBorder(10, 10, 10, 10)
      centerPanel?.let { add(it, BorderLayout.CENTER) }
      add(south, BorderLayout.SOUTH)
    }
    dialog.rootPane.defaultButton = ok
    dialog.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    dialog.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = doCancelAction()
    })
    dialog.pack()
    dialog.setLocationRelativeTo(owner)
    getPreferredFocusedComponent()?.let { c -> dialog.addWindowListener(object : WindowAdapter() {
      override fun windowOpened(e: WindowEvent) { c.requestFocusInWindow() }
    }) }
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

  protected open fun doOKAction() = close(OK_EXIT_CODE)

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  fun close(exitCode: Int) {
    this.exitCode = exitCode
    window?.dispose()
    window = null
    Disposer.dispose(disposable)
  }

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1
  }
}
