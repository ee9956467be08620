package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * A job as the Jobs API lists it. [lastRunTime] is not part of the answer: the client fills it from
 * the newest run it finds (epoch milliseconds, null when none).
 */
data class JobInfo(
  @Json(name = "job_id") val jobId: String = "",
  @Json(name = "creator_user_name") val creatorUserName: String = "",
  @Json(name = "settings") val settings: JobSettings = JobSettings(),
  @Transient val lastRunTime: Long? = null
) {
  /** The parameters a plain "run now" uses: those stored with the job's task. */
  val defaultRunParams: RunParameters
    get() = RunParameters(jobId = jobId,
                          jarParams = settings.sparkJarTask?.parameters,
                          notebookParams = settings.notebookTask?.baseParameters,
                          pythonParams = settings.sparkPythonTask?.parameters,
                          sparkSubmitParams = settings.sparkSubmitTask?.parameters)
}
