/*
 * Holds a list of job runs, which is empty by default when none is supplied.
 */
package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.JobRunInfo

internal data class JobsRuns(val runs: List<JobRunInfo> = emptyList())
