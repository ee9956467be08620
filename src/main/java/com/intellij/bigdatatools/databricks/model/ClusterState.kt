package com.intellij.bigdatatools.databricks.model

/**
 * Constant names are the wire values of the Clusters API.
 */
enum class ClusterState {
  PENDING,
  RUNNING,
  RESTARTING,
  RESIZING,
  TERMINATING,
  TERMINATED,
  ERROR,
  UNKNOWN;

  /** Commands can run on the cluster. */
  val isRun: Boolean
    get() = this == RUNNING || this == RESIZING

  /** The cluster is down and can be started. */
  val isStop: Boolean
    get() = this == TERMINATED || this == ERROR
}
