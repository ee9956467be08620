/*
 * Holds a list of jobs, which is empty by default when none is supplied.
 */
package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.JobInfo

internal data class JobsInfo(val jobs: List<JobInfo> = emptyList())
