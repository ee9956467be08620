package com.jetbrains.bigdatatools.common.rfs.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.TunnelableSettingsCustomizer
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater
import com.jetbrains.bigdatatools.common.util.toPresentableText
import javax.swing.JLabel

/**
 * "Test connection" of a settings form: a driver made from the form's current values (on a copy of
 * the connection, so nothing is kept) refreshes its connection.
 */
open class RfsConnectionTestingBase<T : ConnectionData>(val project: Project, val settingsCustomizer: TunnelableSettingsCustomizer<T>) {
  /** The form's current values on a copy of the connection; call on the UI thread. */
  @Suppress("UNCHECKED_CAST")
  fun createTestData(): T = (settingsCustomizer.connectionData.copy() as T).also { settingsCustomizer.apply(it) }

  /** Blocks until the test driver has checked its connection; never throws. */
  fun check(data: T): ReadyConnectionStatus {
    val driver = data.createDriver(project, true)
    try {
      return driver.refreshConnection(true)
    }
    finally {
      Disposer.dispose(driver)
    }
  }

  /** Checks off the UI thread and shows "Connected" or the error in [resultLabel]. */
  fun runTest(resultLabel: JLabel) {
    settingsCustomizer.validate()?.let {
      resultLabel.text = it
      return
    }
    val data = createTestData()
    resultLabel.text = MessagesBundle.message("settings.test.connection.running")
    executeOnPooledThread {
      val text = statusText(check(data))
      invokeLater {
        resultLabel.text = text
        resultLabel.toolTipText = text
      }
    }
  }

  companion object {
    fun statusText(status: ReadyConnectionStatus): String = status.error?.let {
      MessagesBundle.message("settings.test.connection.failed", it.toPresentableText())
    } ?: MessagesBundle.message("settings.test.connection.ok")
  }
}
