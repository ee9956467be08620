package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.TunnelableSettingsCustomizer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * A connection the user keeps: what it points at, and how it makes its driver, its settings form
 * and its connection test. Secrets are not kept here but in the password store under [innerId].
 */
abstract class ConnectionData {
  var name: String = ""
  var uri: String = ""
  var innerId: String = UUID.randomUUID().toString()

  /** The SSH tunnel ("user@host:port") the form edits; nothing opens it. */
  var isTunnelEnabled: Boolean = false
  var tunnel: String = ""

  abstract fun createDriver(project: Project?, testConnection: Boolean): Driver

  abstract fun createSettingsCustomizer(project: Project, uiDisposable: Disposable, coroutineScope: CoroutineScope): TunnelableSettingsCustomizer<*>

  abstract fun createConnectionTesting(project: Project, customizer: TunnelableSettingsCustomizer<*>): RfsConnectionTestingBase<*>

  /** The same settings under a new [innerId]. */
  abstract fun copy(): ConnectionData

  protected fun <T : ConnectionData> copyTo(other: T): T = other.also {
    it.name = name
    it.uri = uri
    it.isTunnelEnabled = isTunnelEnabled
    it.tunnel = tunnel
  }
}
