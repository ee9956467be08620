/*
 * Stores Databricks tool window settings for the whole application in databricks.xml. These
 * include the selected connection, which columns each of the four monitoring tables shows, the
 * refresh interval, and a per-connection record of the selected page tab. The platform serializes
 * the object itself through getState and restores saved values into this same instance through
 * loadState. Tab reads and writes go through getOrCreateConfig, so the configs map gains an entry
 * on first access for any connection id.
 */
package com.intellij.bigdatatools.databricks.toolwindow.config

import com.intellij.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings

@State(name = "DatabricksSettings",
       storages = [Storage("databricks.xml")])
class DatabricksToolWindowSettings : PersistentStateComponent<DatabricksToolWindowSettings>, IntervalUpdateSettings {
  companion object {
    /**
     * Resolves the registered application service, so every caller shares the one persisted
     * instance.
     */
    fun getInstance(): DatabricksToolWindowSettings {
      return service()
    }
  }

  var selectedConnectionId: String? = null

  /**
   * Default column ids for the clusters table, in display order; the column settings object below
   * is built from this list.
   */
  private var clustersTableColumns = mutableListOf("name",  "source", "state", "runtime",  "nodes", "driver", "worker" , "creator")

  val clustersColumnSettings = ColumnVisibilitySettings(clustersTableColumns)

  private var poolsTableColumns = mutableListOf("name", "instanceType", "minIdle", "maxCapacity", "idleInstances", "usedInstances")

  val poolsColumnSettings = ColumnVisibilitySettings(poolsTableColumns)

  private var jobRunsTableColumns = mutableListOf("run", "runId", "startTime", "launched", "duration", "status", "url", "stateMessage")

  val jobRunsColumnSettings = ColumnVisibilitySettings(jobRunsTableColumns)

  private var jobsTableColumns = mutableListOf("name", "jobId", "createdBy", "task", "cluster", "schedule", "lastRun")

  val jobsColumnSettings = ColumnVisibilitySettings(jobsTableColumns)

  /**
   * Keyed by connection id; entries appear lazily and persist with the rest of the state.
   */
  var configs = mutableMapOf<String, DatabricksClusterConfig>()

  fun getSelectedClusterTab(connectionId: String): ConnectionPageController.ControllerType {
    return getOrCreateConfig(connectionId).selectedTabType
  }

  fun setSelectedClusterTab(connectionId: String,
                            selectedTabType: ConnectionPageController.ControllerType) {
    getOrCreateConfig(connectionId).selectedTabType = selectedTabType
  }

  /**
   * A lookup for an unknown id inserts a fresh config, so even getSelectedClusterTab mutates the
   * map and yields CLUSTERS for new connections.
   */
  private fun getOrCreateConfig(connectionId: String): DatabricksClusterConfig {
    return configs.getOrPut(connectionId) { DatabricksClusterConfig() }
  }


  /**
   * Returning this means the live object itself is what gets written to XML.
   */
  override fun getState() = this

  /**
   * Copies the deserialized bean's properties onto this instance rather than replacing it, so
   * references obtained from getInstance stay valid.
   */
  override fun loadState(state: DatabricksToolWindowSettings) = XmlSerializerUtil.copyBean(state, this)

  /**
   * Default refresh period of 30000 ms, i.e. 30 seconds.
   */
  override var dataUpdateIntervalMillis: Int = 30000
}
