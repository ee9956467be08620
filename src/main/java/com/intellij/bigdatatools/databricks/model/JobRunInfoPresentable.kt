/*
 * Flattens a JobRunInfo into one row of display values for a job-run table. Each of its eight
 * properties is also paired with a localization key to serve as a column. createFrom does the
 * conversion, and renderableColumns gives the column order.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.DurationRendering
import java.util.Date

data class JobRunInfoPresentable(val run: String,
                                 val runId: Long,
                                 val startTime: Date,
                                 val launched: RunType,
                                 @DurationRendering val duration: Long,
                                 val status: String,
                                 val stateMessage: String,
                                 val url: String) : RemoteInfo {
  companion object {
    fun createFrom(jobRunInfo: JobRunInfo): JobRunInfoPresentable {
      // Date(startTime) reads the Long as milliseconds since the epoch. Status prefers
      // result_state, then life_cycle_state, then an empty string. A run with no result_state yet
      // shows its life-cycle state instead.
      return JobRunInfoPresentable(jobRunInfo.runName,
                                   jobRunInfo.runId,
                                   Date(jobRunInfo.startTime),
                                   jobRunInfo.runType,
                                   jobRunInfo.executionDuration,
                                   jobRunInfo.state.result_state?.toString() ?: jobRunInfo.state.life_cycle_state?.toString() ?: "",
                                   jobRunInfo.state.state_message,
                                   jobRunInfo.runPageUrl)
    }

    /**
     * Built once on first access and shared by every row; reordering entries reorders columns.
     * Each key follows the pattern data.JobRunInfoPresentable.<property>.
     */
    val renderableColumns: List<DatabricksLocalizedField<JobRunInfoPresentable>> by lazy {
      listOf(
        DatabricksLocalizedField(JobRunInfoPresentable::run, "data.JobRunInfoPresentable.run"),
        DatabricksLocalizedField(JobRunInfoPresentable::runId, "data.JobRunInfoPresentable.runId"),
        DatabricksLocalizedField(JobRunInfoPresentable::startTime, "data.JobRunInfoPresentable.startTime"),
        DatabricksLocalizedField(JobRunInfoPresentable::launched, "data.JobRunInfoPresentable.launched"),
        DatabricksLocalizedField(JobRunInfoPresentable::duration, "data.JobRunInfoPresentable.duration"),
        DatabricksLocalizedField(JobRunInfoPresentable::status, "data.JobRunInfoPresentable.status"),
        DatabricksLocalizedField(JobRunInfoPresentable::stateMessage, "data.JobRunInfoPresentable.stateMessage"),
        DatabricksLocalizedField(JobRunInfoPresentable::url, "data.JobRunInfoPresentable.url"))
    }
  }
}
