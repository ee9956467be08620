/*
 * Ties a Databricks connection's settings to the objects the shared connection framework builds
 * from them: a DatabricksDriver for file trees and data, a settings customizer for the dialog, and
 * a connection test that works on that customizer.
 */
package com.intellij.bigdatatools.databricks.rfs

import com.intellij.bigdatatools.databricks.settings.DatabricksConnectionTesting
import com.intellij.bigdatatools.databricks.settings.DatabricksSettingsCustomizer
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.TunnelableSettingsCustomizer
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlinx.coroutines.CoroutineScope

/**
 * A Databricks workspace: [uri] is its address, the access token is kept under [TOKEN_ID_KEY].
 */
class DatabricksConnectionData : ConnectionData() {
  override fun createDriver(project: Project?, testConnection: Boolean) = DatabricksDriver(this, project, testConnection)

  override fun createSettingsCustomizer(project: Project, uiDisposable: Disposable, coroutineScope: CoroutineScope) =
    DatabricksSettingsCustomizer(project, this, uiDisposable, coroutineScope)

  /**
   * The cast needs the customizer to be the one createSettingsCustomizer made; any other kind
   * throws ClassCastException.
   */
  override fun createConnectionTesting(project: Project, customizer: TunnelableSettingsCustomizer<*>) =
    DatabricksConnectionTesting(project, customizer as DatabricksSettingsCustomizer)

  override fun copy() = copyTo(DatabricksConnectionData())

  companion object {
    const val TOKEN_ID_KEY = "token"
  }
}
