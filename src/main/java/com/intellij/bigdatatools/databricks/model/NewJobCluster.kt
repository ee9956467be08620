package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * The cluster a job run creates for itself (new_cluster).
 */
data class NewJobCluster(
  @Json(name = "spark_version") val sparkVersion: String = "",
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "driver_node_type_id") val driverNodeTypeId: String? = null,
  @Json(name = "num_workers") val numWorkers: Int? = null,
  @Json(name = "autoscale") val autoscale: AutoScale? = null,
  @Json(name = "instance_pool_id") val instancePoolId: String? = null,
  @Json(name = "spark_conf") val sparkConf: Map<String, String> = mapOf(),
  @Json(name = "spark_env_vars") val sparkEnvVars: Map<String, String> = mapOf(),
  @Json(name = "custom_tags") val customTags: Map<String, String> = mapOf(),
  @Json(name = "aws_attributes") val awsAttributes: AwsAttributes? = null
)
