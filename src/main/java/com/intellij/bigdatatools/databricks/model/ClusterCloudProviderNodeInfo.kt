/*
 * Moshi-mapped model of cloud node status flags and core quotas.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * status defaults to empty; both quotas are nullable.
 */
data class ClusterCloudProviderNodeInfo(
  @Json(name = "status") val status: List<ClusterCloudProviderNodeStatus> = listOf(),
  @Json(name = "available_core_quota") val available_core_quota: Int?,
  @Json(name = "total_core_quota") val total_core_quota: Int?
)
