/*
 * Builds the cluster section of a connection page as a tabbed monitoring view. It has three table
 * tabs: all-purpose clusters, job clusters and instance pools. Each tab pairs a localized title
 * with a table controller. The clusters tabs are fed by separate models from the data manager, and
 * the pools tab reads the data manager directly.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedMonitoringController

class ClusterTabbedPanelController(dataManager: DatabricksDataManager,
                                   project: Project, driver: DatabricksDriver) : TabbedMonitoringController(project) {
  /**
   * The two ClustersController instances differ only in model and in the boolean flag passed to
   * each.
   */
  private val tabsControllers: List<Pair<String, AbstractTableController<out RemoteInfo>>> =
    listOf(Pair(DbMessagesBundle.message("clusters.tab.all.purpose"),
                ClustersController(project, dataManager.allPurposeClustersModel, driver, true)),
           Pair(DbMessagesBundle.message("clusters.tab.job"),
                ClustersController(project, dataManager.jobClustersModel, driver, false)),
           Pair(DbMessagesBundle.message("clusters.tab.pools"), PoolsController(project, dataManager)),)

  /**
   * Runs after the tabsControllers initializer above, so getTabsControllers returns the populated
   * list when init() queries it.
   */
  init {
    init()
  }

  override fun getTabsControllers(): List<Pair<String, AbstractTableController<out RemoteInfo>>> = tabsControllers
}
