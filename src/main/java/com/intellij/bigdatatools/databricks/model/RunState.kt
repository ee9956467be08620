/*
 * Models a run's state and the enums run data uses; Moshi reads each enum constant by its name,
 * and both states stay null when absent.
 */
package com.intellij.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class RunState(
  @Json(name = "life_cycle_state") val life_cycle_state: RunLifeCycleState? = null,
  @Json(name = "result_state") val result_state: RunResultState? = null,
  @Json(name = "state_message") val state_message: String = ""
)

enum class RunResultState { SUCCESS, FAILED, TIMEDOUT, CANCELED }

enum class TriggerType { PERIODIC, ONE_TIME, RETRY }

enum class RunType { JOB_RUN, WORKFLOW_RUN, SUBMIT_RUN }
