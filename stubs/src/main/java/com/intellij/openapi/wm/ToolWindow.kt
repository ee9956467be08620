// Stand-in for the IDE host's tool windows: a titled panel in the project window, filled by its factory.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel

class ToolWindow(val id: String, val project: Project) {
  /** The content area; factories add their panels here. */
  val component = JPanel(BorderLayout())
  var title: String? = null
  var stripeTitle: String = id
  /** Set by the window that hosts the tool window: brings it to front. */
  internal var onShow: () -> Unit = {}

  fun show() = onShow()

  fun activate(runnable: Runnable?) {
    onShow()
    runnable?.run()
  }
}

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
  fun init(toolWindow: ToolWindow) {}
  fun shouldBeAvailable(project: Project): Boolean = true
}

class ToolWindowManager {
  internal val toolWindows = LinkedHashMap<String, ToolWindow>()

  fun getToolWindow(id: String?): ToolWindow? = toolWindows[id]

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
