// Stand-in for the IDE host's ProgressManager: runs a task on a pooled thread behind a modal progress dialog.
package com.intellij.openapi.progress

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.KeyboardFocusManager
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.Timer

class ProgressManager private constructor() {
  /**
   * Outside a task, progressIndicator gives a fresh indicator that nothing else sees, where the
   * IDE gives null.
   */
  private val current = ThreadLocal<ProgressIndicator>()

  /** The indicator of the task running on this thread (a fresh one outside a task). */
  val progressIndicator: ProgressIndicator get() = current.get() ?: ProgressIndicator()

  /** Runs [process]; returns false when it was cancelled. Off the event thread or headless it runs in place. */
  fun runProcessWithProgressSynchronously(process: Runnable, title: String, canBeCancelled: Boolean, project: Project?): Boolean {
    val indicator = ProgressIndicator()
    val app = ApplicationManager.getApplication()
    if (!app.isDispatchThread || app.isHeadlessEnvironment) {
      runWith(indicator, process)
      return !indicator.isCanceled
    }
    val dialog = JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow, title)
    val label = JLabel(" ")
    val bar = JProgressBar(0, 1000)
    val panel = JPanel(BorderLayout(8, 8)).apply { border = BorderFactory.createEmptyBorder(12, 12, 12, 12) }
    panel.add(label, BorderLayout.NORTH)
    panel.add(bar, BorderLayout.CENTER)
    if (canBeCancelled) panel.add(JButton(IdeBundle.message("progress.cancel")).apply { addActionListener { indicator.cancel() } }, BorderLayout.EAST)
    dialog.contentPane = panel
    dialog.isModal = true
    dialog.defaultCloseOperation = JDialog.DO_NOTHING_ON_CLOSE
    dialog.setSize(420, 130)
    dialog.setLocationRelativeTo(dialog.owner)
    val timer = Timer(100) {
      label.text = listOfNotNull(indicator.text, indicator.text2).joinToString("  ")
      bar.value = (indicator.fraction * 1000).toInt()
    }
    var failure: Throwable? = null
    app.executeOnPooledThread {
      try {
        runWith(indicator, process)
      }
      catch (t: Throwable) {
        failure = t
      }
      finally {
        app.invokeLater { dialog.dispose() }
      }
    }
    timer.start()
    dialog.isVisible = true
    timer.stop()
    failure?.let { throw it }
    return !indicator.isCanceled
  }

  private fun runWith(indicator: ProgressIndicator, process: Runnable) {
    current.set(indicator)
    try {
      process.run()
    }
    finally {
      current.remove()
    }
  }

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
