/*
 * Models an instance pool and its usage counts for Moshi; a field missing from the JSON takes its
 * default, so stats is never null and its counts read 0 when the service leaves them out.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * An instance pool as the Instance Pools API lists it and as create/edit take it.
 */
data class PoolInfo(
  @Json(name = "instance_pool_id") val instancePoolId: String = "",
  @Json(name = "instance_pool_name") val instancePoolName: String = "",
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "min_idle_instances") val minIdleInstances: Int = 0,
  @Json(name = "max_capacity") val maxCapacity: Int? = null,
  @Json(name = "idle_instance_autotermination_minutes") val idleInstanceAutoterminationMinutes: Int? = null,
  @Json(name = "azure_attributes") val azureAttributes: AzureAttributes? = null,
  @Json(name = "custom_tags") val customTags: Map<String, String> = mapOf(),
  @Json(name = "preloaded_spark_versions") val preloadedSparkVersions: List<String> = listOf(),
  @Json(name = "stats") val stats: PoolStats = PoolStats()
)

/**
 * Counts of the pool's instances in use and idle; both property names keep their wire names.
 */
data class PoolStats(
  @Json(name = "used_count") val used_count: Int = 0,
  @Json(name = "idle_count") val idle_count: Int = 0
)
