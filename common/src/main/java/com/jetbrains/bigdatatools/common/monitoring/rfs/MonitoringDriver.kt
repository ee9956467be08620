package com.jetbrains.bigdatatools.common.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus

/**
 * A driver whose connection is the one of its monitoring data manager.
 */
abstract class MonitoringDriver(project: Project?, testConnection: Boolean) : Driver(project, testConnection) {
  abstract val dataManager: MonitoringDataManager

  /** The tool-window controller that shows this connection's monitoring data. */
  abstract fun getController(project: Project): Any?

  override fun innerRefreshConnection(calledByUser: Boolean): ReadyConnectionStatus = dataManager.connect()
}
