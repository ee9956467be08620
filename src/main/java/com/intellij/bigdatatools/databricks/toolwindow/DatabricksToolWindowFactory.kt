/*
 * Creates the Databricks monitoring tool window, setting its id, connection type and localized
 * title.
 */
package com.intellij.bigdatatools.databricks.toolwindow

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.bigdatatools.common.constants.BdtConnectionType
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.MonitoringToolWindowFactory

class DatabricksToolWindowFactory : MonitoringToolWindowFactory() {
  /**
   * Fixed id string for this tool window.
   */
  override val toolWindowId: String = "DatabricksToolWindow"
  override val connectionType: BdtConnectionType = BdtConnectionType.DATABRICKS
  override val title: String = DbMessagesBundle.message("toolwindow.title")

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // Setup goes through the project's controller, and when getInstance returns null the safe call
    // skips it, leaving the window empty.
    DatabricksMonitoringToolWindowController.getInstance(project)?.setUp(toolWindow)
  }
}
