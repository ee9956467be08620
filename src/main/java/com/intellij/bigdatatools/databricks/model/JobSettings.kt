package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * The settings of a job (Jobs API create/reset). One of the four tasks is set; the job runs on
 * [existingClusterId] or on a new cluster made from [cluster].
 */
data class JobSettings(
  @Json(name = "name") val name: String = "",
  @Json(name = "existing_cluster_id") val existingClusterId: String? = null,
  @Json(name = "new_cluster") val cluster: NewJobCluster? = null,
  @Json(name = "notebook_task") val notebookTask: NotebookTask? = null,
  @Json(name = "spark_jar_task") val sparkJarTask: SparkJarTask? = null,
  @Json(name = "spark_python_task") val sparkPythonTask: SparkPythonTask? = null,
  @Json(name = "spark_submit_task") val sparkSubmitTask: SparkSubmitTask? = null,
  @Json(name = "libraries") val libraries: List<Library> = listOf(),
  @Json(name = "max_retries") val maxRetries: Int = 0,
  @Json(name = "min_retry_interval_millis") val minRetryIntervalMillis: Int = 0,
  @Json(name = "retry_on_timeout") val retryOnTimeout: Boolean = false,
  @Json(name = "schedule") val schedule: CronSchedule? = null
) {
  /** The kind of task set; a job without a task counts as a notebook job. */
  val type: TaskType
    get() = when {
      sparkJarTask != null -> TaskType.SPARK_JAR
      sparkPythonTask != null -> TaskType.SPARK_PYTHON
      sparkSubmitTask != null -> TaskType.SPARK_SUBMIT
      else -> TaskType.NOTEBOOK
    }

  val retryPolicy: JobRetryPolicy
    get() = JobRetryPolicy(maxRetries, minRetryIntervalMillis, retryOnTimeout)
}

enum class TaskType { NOTEBOOK, SPARK_JAR, SPARK_PYTHON, SPARK_SUBMIT }

/** The retry fields of [JobSettings], edited together. */
data class JobRetryPolicy(val maxRetries: Int = 0, val minRetryIntervalMillis: Int = 0, val retryOnTimeout: Boolean = false)
