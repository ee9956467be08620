/*
 * Turns a ClusterInfo into a flat row of display values for a table, and keeps a shared list of
 * which properties appear as columns and under which localization keys. Callers build rows through
 * createFrom and read renderableColumns for the headers and cell values. The id is carried in each
 * row but marked NoRendering and left out of the column list, so it identifies a row without being
 * shown.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.NoRendering

/**
 * As a data class, equality and hashCode cover all nine properties, id included.
 */
data class ClusterInfoPresentable(@NoRendering val id: String,
                                    val name: String,
                                    val source: ClusterSource,
                                    val nodes: String,
                                    val runtime: String,
                                    val driver: String,
                                    val worker: String,
                                    val creator: String,
                                    val state: ClusterState) : RemoteInfo {

  companion object {
    /**
     * Built once on first access and shared, with each displayed property paired with its
     * localization key.
     */
    val renderableColumns: List<DatabricksLocalizedField<ClusterInfoPresentable>> by lazy {
      // The list has eight entries, one for each constructor property except id, in this order; a
      // new constructor property stays hidden until an entry is added here.
      listOf(
        DatabricksLocalizedField(ClusterInfoPresentable::name, "data.ClusterInfoPresentable.name"),
        DatabricksLocalizedField(ClusterInfoPresentable::source, "data.ClusterInfoPresentable.source"),
        DatabricksLocalizedField(ClusterInfoPresentable::nodes, "data.ClusterInfoPresentable.nodes"),
        DatabricksLocalizedField(ClusterInfoPresentable::runtime, "data.ClusterInfoPresentable.runtime"),
        DatabricksLocalizedField(ClusterInfoPresentable::driver, "data.ClusterInfoPresentable.driver"),
        DatabricksLocalizedField(ClusterInfoPresentable::worker, "data.ClusterInfoPresentable.worker"),
        DatabricksLocalizedField(ClusterInfoPresentable::creator, "data.ClusterInfoPresentable.creator"),
        DatabricksLocalizedField(ClusterInfoPresentable::state, "data.ClusterInfoPresentable.state")
      )
    }

    /**
     * nodes prefers the fixed numWorkers count, falls back to autoscale's string form, and is an
     * empty string when both are null.
     */
    fun createFrom(clusterInfo: ClusterInfo): ClusterInfoPresentable {
      // For example, numWorkers 4 gives nodes "4", while a null numWorkers with a non-null
      // autoscale gives autoscale.toString(); every other field is copied unchanged.
      return ClusterInfoPresentable(
        id = clusterInfo.clusterId,
        name = clusterInfo.clusterName,
        source = clusterInfo.clusterSource,
        nodes = clusterInfo.numWorkers?.toString() ?: clusterInfo.autoscale?.toString() ?: "",
        runtime = clusterInfo.sparkVersion,
        driver = clusterInfo.driverNodeTypeId,
        worker = clusterInfo.nodeTypeId,
        creator = clusterInfo.creatorUserName,
        state = clusterInfo.state
      )
    }
  }
}
