package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * A runtime: [key] goes into a cluster's spark_version, [name] is shown.
 */
data class SparkVersion(
  @Json(name = "key") val key: String = "",
  @Json(name = "name") val name: String = ""
)
