// Stand-in for the IDE host's tool windows: a titled panel in the project window, filled by its factory.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel

class ToolWindow(id: String) {
  /** The content area; factories add their panels here. */
  val component = JPanel(BorderLayout())
  var title: String? = null
  var stripeTitle: String = id
}

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
  fun init(toolWindow: ToolWindow) {}
}
