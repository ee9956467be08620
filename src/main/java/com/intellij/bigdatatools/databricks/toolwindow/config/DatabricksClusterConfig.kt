/*
 * Holds the tab last selected on one connection's page, starting on the clusters tab.
 */
package com.intellij.bigdatatools.databricks.toolwindow.config

import com.intellij.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController

class DatabricksClusterConfig {
  var selectedTabType: ConnectionPageController.ControllerType = ConnectionPageController.ControllerType.CLUSTERS
}
