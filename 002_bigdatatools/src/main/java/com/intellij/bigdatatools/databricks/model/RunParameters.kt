package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * The body of run-now, and the parameters a run was started with. Only the lists of the job's
 * task kind are set.
 */
data class RunParameters(
  @Json(name = "job_id") val jobId: String = "",
  @Json(name = "jar_params") val jarParams: List<String>? = null,
  @Json(name = "notebook_params") val notebookParams: Map<String, String>? = null,
  @Json(name = "python_params") val pythonParams: List<String>? = null,
  @Json(name = "spark_submit_params") val sparkSubmitParams: List<String>? = null
)
