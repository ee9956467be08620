/*
 * Models a Databricks cluster and its nested settings for JSON, with wire names given by @Json.
 * Size is either a fixed numWorkers or an autoscale range; both are nullable. Log delivery and AWS
 * attributes are nested objects that are null when not configured.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * A cluster as the Clusters API lists it and as create/edit take it. Every field has a default, so
 * a key missing from the JSON does not fail the parse.
 */
data class ClusterInfo(
  @Json(name = "cluster_id") val clusterId: String = "",
  @Json(name = "cluster_name") val clusterName: String = "",
  @Json(name = "cluster_source") val clusterSource: ClusterSource = ClusterSource.UI,
  @Json(name = "num_workers") val numWorkers: Int? = null,
  @Json(name = "autoscale") val autoscale: AutoScale? = null,
  @Json(name = "spark_version") val sparkVersion: String = "",
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "driver_node_type_id") val driverNodeTypeId: String = "",
  @Json(name = "creator_user_name") val creatorUserName: String = "",
  @Json(name = "state") val state: ClusterState = ClusterState.UNKNOWN,
  @Json(name = "instance_pool_id") val instancePoolId: String? = null,
  @Json(name = "autotermination_minutes") val autoterminationMinutes: Int = 0,
  @Json(name = "spark_conf") val sparkConf: Map<String, String> = mapOf(),
  @Json(name = "spark_env_vars") val sparkEnvVars: Map<String, String> = mapOf(),
  @Json(name = "custom_tags") val customTags: Map<String, String> = mapOf(),
  @Json(name = "cluster_log_conf") val clusterLogConf: ClusterLogConf? = null,
  @Json(name = "aws_attributes") val awsAttributes: AwsAttributes? = null,
  /** Destination type (an [com.intellij.bigdatatools.databricks.ui.dialog.cluster.InitScriptDestination] name) to destination. */
  @Json(name = "init_scripts") val initScripts: Map<String, String>? = null
)

/**
 * Worker range of an autoscaling cluster; a missing key reads as 0.
 */
data class AutoScale(
  @Json(name = "min_workers") val minWorkers: Int = 0,
  @Json(name = "max_workers") val maxWorkers: Int = 0
) {
  /**
   * Shown as min-max: min 2 and max 8 gives "2-8".
   */
  override fun toString() = "$minWorkers-$maxWorkers"
}

/**
 * AWS-only node attributes; availability is null when the answer omits it.
 */
data class AwsAttributes(@Json(name = "availability") val availability: AwsAvailability? = null)

/**
 * Log destination, either DBFS or S3; each is null when unused.
 */
data class ClusterLogConf(
  @Json(name = "dbfs") val dbfs: DbfsStorageInfo? = null,
  @Json(name = "s3") val s3: S3StorageInfo? = null
)

/**
 * DBFS path that receives the logs; empty when the key is missing.
 */
data class DbfsStorageInfo(@Json(name = "destination") val destination: String = "")

data class S3StorageInfo(@Json(name = "destination") val destination: String = "")
