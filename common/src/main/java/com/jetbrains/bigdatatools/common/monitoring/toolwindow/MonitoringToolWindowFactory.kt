package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.jetbrains.bigdatatools.common.constants.BdtConnectionType

/** The tool window of the connections of one type; [title] is its name. */
abstract class MonitoringToolWindowFactory : ToolWindowFactory {
  abstract val toolWindowId: String
  abstract val connectionType: BdtConnectionType
  abstract val title: String

  override fun init(toolWindow: ToolWindow) {
    toolWindow.stripeTitle = title
  }
}
