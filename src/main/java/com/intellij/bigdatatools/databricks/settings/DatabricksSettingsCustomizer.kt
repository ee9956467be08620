/*
 * Builds the Databricks connection settings form: name, URL, an access-token password field and a
 * tunnel section. The name, URL and tunnel fields come from the tunnelable base. The token field
 * is created here. The same four fields are returned as the editable set and placed in the panel.
 */
package com.intellij.bigdatatools.databricks.settings

import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.TunnelableSettingsCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.CredentialsHolder
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope is used only by the token field's credentials holder.
 */
class DatabricksSettingsCustomizer(project: Project,
                                   connectionData: DatabricksConnectionData,
                                   uiDisposable: Disposable,
                                   coroutineScope: CoroutineScope) : TunnelableSettingsCustomizer<DatabricksConnectionData>(
  connectionData, project, uiDisposable) {
  /**
   * The token is held through a CredentialsHolder keyed by TOKEN_ID_KEY on this connection, tied
   * to the UI disposable and coroutine scope.
   */
  private var tokenField = PasswordNamedField(DatabricksSettingsKeys.TOKEN_FIELD,
                                              CredentialsHolder(connectionData,
                                                                DatabricksConnectionData.TOKEN_ID_KEY,
                                                                uiDisposable,
                                                                coroutineScope))


  /**
   * Order here is name, URL, token, tunnel, matching the panel layout below.
   */
  override fun getDefaultFields(): List<WrappedComponent<in DatabricksConnectionData>> {
    return listOf(nameField, url, tokenField, tunnelField)
  }

  /**
   * Lays out each field from the class's own properties.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in DatabricksConnectionData>>,
                                   conn: DatabricksConnectionData): MigPanel {
    val panel = MigPanel()
    panel.row(nameField)
    panel.row(url)
    panel.row(tokenField)

    // The tunnel field goes in as a block of its own component rather than a single row.
    panel.block(tunnelField.component)
    return panel
  }

}
