package com.jetbrains.bigdatatools.common.monitoring.data.storage

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdater
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel

/** Puts the models of a connection on the updater for as long as it lives. */
class RootDataModelStorage(private val updater: IntervalUpdater, private val models: List<ObjectDataModel<*>>) : Disposable {
  init {
    models.forEach { updater.register(it) }
  }

  override fun dispose() {
    models.forEach { updater.unregister(it) }
  }
}
