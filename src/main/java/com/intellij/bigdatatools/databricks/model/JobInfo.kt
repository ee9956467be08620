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
    get() = RunParameters(job_id = jobId,
                          jar_params = settings.sparkJarTask?.parameters,
                          notebook_params = settings.notebookTask?.baseParameters,
                          python_params = settings.sparkPythonTask?.parameters,
                          spark_submit_params = settings.sparkSubmitTask?.parameters)
}
