/*
 * Makes the Databricks connection group available to the connection settings system.
 */
package com.intellij.bigdatatools.databricks.settings

import com.jetbrains.bigdatatools.common.constants.BdtPluginType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.InternalConnectionSettingsProvider

class DatabricksSettingsProvider : InternalConnectionSettingsProvider {
  /**
   * Marks this provider as belonging to the FULL plugin type.
   */
  override val pluginType: BdtPluginType = BdtPluginType.FULL

  /**
   * A new group is built on each call.
   */
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(DatabricksConnectionGroup())
}
