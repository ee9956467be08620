package com.jetbrains.bigdatatools.common.monitoring.data

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdater
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

/**
 * Holds the data models of one connection. They are refreshed through [updater], which starts on
 * the first successful [connect].
 */
abstract class MonitoringDataManager(val project: Project?, settings: IntervalUpdateSettings) : Disposable {
  abstract val client: MonitoringClient
  abstract val connectionData: ConnectionData

  val updater = IntervalUpdater(settings)

  /** To be called by subclasses once their models exist. */
  fun init() {
    Disposer.register(this, updater)
  }

  open fun onSuccessfulConnect() {}

  fun connect(): ReadyConnectionStatus {
    val status = client.checkConnection()
    if (status.isConnected) {
      onSuccessfulConnect()
      updater.start()
    }
    return status
  }

  override fun dispose() {}
}
