package com.jetbrains.bigdatatools.common.monitoring.data.storage

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdater
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import java.util.concurrent.ConcurrentHashMap

/**
 * One model per id (for example the runs of one job), made on first [get] by [loader], fetched at
 * once and then refreshed by the updater.
 */
class ObjectDataModelStorage<K : Any, T : Any>(private val updater: IntervalUpdater,
                                               private val key: (T) -> Any?,
                                               private val loader: (K) -> List<T>) : Disposable {
  private val models = ConcurrentHashMap<K, ObjectDataModel<T>>()

  operator fun get(id: K): ObjectDataModel<T> = models.computeIfAbsent(id) {
    ObjectDataModel(key, dataUpdater = { loader(id) to false }).also {
      Disposer.register(this, it)
      updater.register(it)
      updater.invokeRefreshModel(it)
    }
  }

  override fun dispose() {
    models.values.forEach { updater.unregister(it) }
    models.clear()
  }
}
