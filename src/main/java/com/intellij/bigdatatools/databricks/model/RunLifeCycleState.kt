/*
 * Names the six lifecycle states a run can report, including SKIPPED and INTERNAL_ERROR.
 */
package com.intellij.bigdatatools.databricks.model

enum class RunLifeCycleState {
  PENDING,
  RUNNING,
  TERMINATING,
  TERMINATED,
  SKIPPED,
  INTERNAL_ERROR
}
