package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * The body of run-now, and the parameters a run was started with. Only the lists of the job's
 * task kind are set.
 */
data class RunParameters(
  @Json(name = "job_id") val job_id: String = "",
  @Json(name = "jar_params") val jar_params: List<String>? = null,
  @Json(name = "notebook_params") val notebook_params: Map<String, String>? = null,
  @Json(name = "python_params") val python_params: List<String>? = null,
  @Json(name = "spark_submit_params") val spark_submit_params: List<String>? = null
)
