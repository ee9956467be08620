package com.jetbrains.bigdatatools.common.monitoring.data

import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus

interface MonitoringClient {
  /** The outcome of the last [checkConnection]. */
  val connectionStatus: DriverConnectionStatus

  /** Makes one light request; never throws. */
  fun checkConnection(): ReadyConnectionStatus
}
