/*
 * Turns a Databricks instance pool record into a flat row of display values for a monitoring
 * table. createFrom copies fields from PoolInfo, taking the idle and used counts from its nested
 * stats. renderableColumns lists the seven properties in column order, each paired with a
 * localization key.
 */
package com.intellij.bigdatatools.databricks.model

import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.table.renderers.NoRendering

data class PoolsInfoPresentable(
  @NoRendering val id: String,
  val name: String,
  val instanceType: String,
  val minIdle: Int,
  val maxCapacity: Int?,
  val idleInstances: Int,
  val usedInstances: Int,
) : RemoteInfo {
  companion object {
    fun createFrom(pool: PoolInfo) = PoolsInfoPresentable(
      id = pool.instancePoolId,
      name = pool.instancePoolName,
      instanceType = pool.nodeTypeId,
      minIdle = pool.minIdleInstances,
      maxCapacity = pool.maxCapacity,
      idleInstances = pool.stats.idle_count,
      usedInstances = pool.stats.used_count
    )

    /**
     * This list is built once, on first access. Each key comes from the property name, so minIdle
     * maps to data.PoolsInfoPresentable.minIdle.
     */
    val renderableColumns by lazy {
      listOf(PoolsInfoPresentable::id,
             PoolsInfoPresentable::name,
             PoolsInfoPresentable::instanceType,
             PoolsInfoPresentable::minIdle,
             PoolsInfoPresentable::maxCapacity,
             PoolsInfoPresentable::idleInstances,
             PoolsInfoPresentable::usedInstances)
        .map { DatabricksLocalizedField(it, "data.PoolsInfoPresentable.${it.name}") }
    }
  }
}
