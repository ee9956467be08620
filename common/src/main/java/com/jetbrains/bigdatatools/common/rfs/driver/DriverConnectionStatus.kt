package com.jetbrains.bigdatatools.common.rfs.driver

sealed class DriverConnectionStatus {
  abstract val isConnected: Boolean
}

/** The outcome of a connection check: connected when [error] is null. */
class ReadyConnectionStatus(val error: Throwable?) : DriverConnectionStatus() {
  override val isConnected: Boolean get() = error == null
}

object ConnectingConnectionStatus : DriverConnectionStatus() {
  override val isConnected: Boolean get() = false
}
