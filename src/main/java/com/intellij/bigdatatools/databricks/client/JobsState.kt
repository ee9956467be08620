/*
 * Defines three job-state values as an enum: ACTIVE, COMPLETED and ALL.
 */
package com.intellij.bigdatatools.databricks.client

enum class JobsState {
  ACTIVE,
  COMPLETED,
  ALL
}
