/*
 * Holds one job run as a record mapped from JSON by Moshi, covering identifiers, state, cluster
 * details, timings and run metadata, and publishes an ordered list of its properties paired with
 * localization keys for showing them as columns.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

@Suppress("unused")
data class JobRunInfo(
  @Json(name = "job_id") val jobId: Long = 0,
  @Json(name = "run_id") val runId: Long = 0,
  @Json(name = "creator_user_name") val creatorUserName: String = "",
  @Json(name = "number_in_job") val numberInJob: Long = 0,
  @Json(name = "original_attempt_run_id") val originalAttemptRunId: Long = 0,
  @Json(name = "state") val state: RunState = RunState(),
  @Json(name = "schedule") val schedule: CronSchedule? = null,
  @Json(name = "task") val task: JobTask? = null,
  @Json(name = "cluster_spec") val clusterSpec: ClusterSpec? = null,
  @Json(name = "cluster_instance") val clusterInstance: ClusterInstance = ClusterInstance(),
  @Json(name = "overriding_parameters") val overridingParameters: RunParameters = RunParameters(),
  @Json(name = "start_time") val startTime: Long = 0,
  @Json(name = "setup_duration") val setupDuration: Long = 0,
  @Json(name = "execution_duration") val executionDuration: Long = 0,
  @Json(name = "cleanup_duration") val cleanupDuration: Long = 0,
  @Json(name = "end_time") val endTime: Long = 0,
  @Json(name = "trigger") val trigger: TriggerType = TriggerType.RETRY,
  @Json(name = "run_name") val runName: String = "",
  @Json(name = "run_page_url") val runPageUrl: String = "",
  @Json(name = "run_type") val runType: RunType = RunType.JOB_RUN
) : RemoteInfo {
  companion object {
    /**
     * The list is built on first access and then reused by every caller, since it lives in the
     * companion and depends on no instance.
     */
    val renderableColumns: List<DatabricksLocalizedField<JobRunInfo>> by lazy {
      // All twenty constructor properties appear here in declaration order, each with a key formed
      // as data.JobRunInfo. plus the property name. A new property stays out of the columns until
      // an entry is added here, and reordering these entries reorders the list.
      listOf(DatabricksLocalizedField(JobRunInfo::jobId, "data.JobRunInfo.jobId"),
             DatabricksLocalizedField(JobRunInfo::runId, "data.JobRunInfo.runId"),
             DatabricksLocalizedField(JobRunInfo::creatorUserName, "data.JobRunInfo.creatorUserName"),
             DatabricksLocalizedField(JobRunInfo::numberInJob, "data.JobRunInfo.numberInJob"),
             DatabricksLocalizedField(JobRunInfo::originalAttemptRunId, "data.JobRunInfo.originalAttemptRunId"),
             DatabricksLocalizedField(JobRunInfo::state, "data.JobRunInfo.state"),
             DatabricksLocalizedField(JobRunInfo::schedule, "data.JobRunInfo.schedule"),
             DatabricksLocalizedField(JobRunInfo::task, "data.JobRunInfo.task"),
             DatabricksLocalizedField(JobRunInfo::clusterSpec, "data.JobRunInfo.clusterSpec"),
             DatabricksLocalizedField(JobRunInfo::clusterInstance, "data.JobRunInfo.clusterInstance"),
             DatabricksLocalizedField(JobRunInfo::overridingParameters, "data.JobRunInfo.overridingParameters"),
             DatabricksLocalizedField(JobRunInfo::startTime, "data.JobRunInfo.startTime"),
             DatabricksLocalizedField(JobRunInfo::setupDuration, "data.JobRunInfo.setupDuration"),
             DatabricksLocalizedField(JobRunInfo::executionDuration, "data.JobRunInfo.executionDuration"),
             DatabricksLocalizedField(JobRunInfo::cleanupDuration, "data.JobRunInfo.cleanupDuration"),
             DatabricksLocalizedField(JobRunInfo::endTime, "data.JobRunInfo.endTime"),
             DatabricksLocalizedField(JobRunInfo::trigger, "data.JobRunInfo.trigger"),
             DatabricksLocalizedField(JobRunInfo::runName, "data.JobRunInfo.runName"),
             DatabricksLocalizedField(JobRunInfo::runPageUrl, "data.JobRunInfo.runPageUrl"),
             DatabricksLocalizedField(JobRunInfo::runType, "data.JobRunInfo.runType"))
    }
  }
}
