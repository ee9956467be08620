package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/** The cluster a run was asked for. */
data class ClusterSpec(
  @Json(name = "existing_cluster_id") val existingClusterId: String? = null,
  @Json(name = "new_cluster") val newCluster: NewJobCluster? = null
)

/** The cluster a run ran on. */
data class ClusterInstance(@Json(name = "cluster_id") val clusterId: String = "")
