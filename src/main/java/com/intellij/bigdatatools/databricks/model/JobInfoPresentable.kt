/*
 * Flattens a job from the API into display strings and supplies the table's columns. createFrom
 * picks one text per field, with fallbacks. renderableColumns pairs each property with its
 * localized header key.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import java.util.Date

/**
 * Flat, display-ready copy of a job: [task] names what it runs, [cluster] where it runs.
 */
data class JobInfoPresentable(val jobId: String,
                              val name: String,
                              val createdBy: String,
                              val task: String,
                              val cluster: String,
                              val schedule: String,
                              val lastRun: Date?) : RemoteInfo {
  companion object {
    fun createFrom(job: JobInfo): JobInfoPresentable {
      val settings = job.settings
      // The first task kind present wins: notebook path, JAR main class, Python file, then
      // spark-submit parameters joined by spaces, else empty. For example, ["--class", "A"] gives
      // "--class A".
      val task = settings.notebookTask?.notebookPath ?: settings.sparkJarTask?.mainClassName
                 ?: settings.sparkPythonTask?.python_file ?: settings.sparkSubmitTask?.parameters?.joinToString(" ") ?: ""
      // Cluster shows the existing cluster id, otherwise the Spark version of settings.cluster.
      // lastRun is null when no run time was found.
      return JobInfoPresentable(jobId = job.jobId,
                                name = settings.name,
                                createdBy = job.creatorUserName,
                                task = task,
                                cluster = settings.existingClusterId ?: settings.cluster?.sparkVersion ?: "",
                                schedule = settings.schedule?.quartzCronExpression ?: "",
                                lastRun = job.lastRunTime?.let { Date(it) })
    }

    /** Header keys follow "data.JobInfoPresentable.<property name>". */
    val renderableColumns: List<DatabricksLocalizedField<JobInfoPresentable>> by lazy {
      // Columns appear in this order and are built once, on first use.
      listOf(JobInfoPresentable::jobId, JobInfoPresentable::name, JobInfoPresentable::createdBy, JobInfoPresentable::task,
             JobInfoPresentable::cluster, JobInfoPresentable::schedule, JobInfoPresentable::lastRun)
        .map { DatabricksLocalizedField(it, "data.JobInfoPresentable.${it.name}") }
    }
  }
}
