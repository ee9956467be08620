/*
 * Registers Databricks as a connection type by passing its id, display name, icon and the
 * "DataProcessingPlatforms" group to the factory base, and supplies the starting data for a new
 * connection.
 */
package com.intellij.bigdatatools.databricks.settings

import com.intellij.bigdatatools.databricks.icons.BigdatatoolsDatabricksIcons
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.jetbrains.bigdatatools.common.constants.BdtConnectionType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory

internal class DatabricksConnectionGroup : ConnectionFactory<DatabricksConnectionData>(
  BdtConnectionType.DATABRICKS.id,
  BdtConnectionType.DATABRICKS.connName,
  BigdatatoolsDatabricksIcons.Databricks,
  "DataProcessingPlatforms"
) {
  /**
   * Fills a fresh connection with defaults, so the name and address fields start with values.
   */
  override fun newData(): DatabricksConnectionData {
    val newData = DatabricksConnectionData()
    newData.name = BdtConnectionType.DATABRICKS.connName
    // Default address is a fixed local host and port.
    newData.uri = "127.0.0.1:9092"
    return newData
  }
}
