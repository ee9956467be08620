/*
 * Holds a list of pools under instance_pools, which is empty by default when none is supplied.
 */
package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.PoolInfo

internal data class PoolsInfo(val instance_pools: List<PoolInfo> = emptyList())
