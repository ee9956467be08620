package com.intellij.bigdatatools.databricks.model

/**
 * Who created a cluster; constant names are the wire values.
 */
enum class ClusterSource {
  UI,
  JOB,
  API,
  SQL,
  MODELS,
  PIPELINE,
  PIPELINE_MAINTENANCE
}
