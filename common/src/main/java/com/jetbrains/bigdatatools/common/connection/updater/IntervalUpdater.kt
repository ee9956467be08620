package com.jetbrains.bigdatatools.common.connection.updater

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Refreshes the registered models: all of them on [start], the auto-updated ones every
 * [IntervalUpdateSettings.dataUpdateIntervalMillis] after that, and one on [invokeRefreshModel].
 */
class IntervalUpdater(private val settings: IntervalUpdateSettings) : Disposable {
  private val models = CopyOnWriteArrayList<ObjectDataModel<*>>()
  private var timer: ScheduledExecutorService? = null

  fun register(model: ObjectDataModel<*>) {
    models += model
  }

  fun unregister(model: ObjectDataModel<*>) {
    models -= model
  }

  fun invokeRefreshModel(model: ObjectDataModel<*>) {
    executeOnPooledThread { model.refresh() }
  }

  /** Refreshes every model now; the first call also starts the periodic refresh. */
  @Synchronized
  fun start() {
    models.forEach { invokeRefreshModel(it) }
    if (timer != null) return
    timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "Monitoring updater").apply { isDaemon = true } }
    schedule()
  }

  private fun schedule() {
    // Reads the interval each time, so a changed setting applies from the next round.
    runCatching {
      timer?.schedule({
        models.filter { it.autoUpdate }.forEach { it.refresh() }
        schedule()
      }, settings.dataUpdateIntervalMillis.coerceAtLeast(1000).toLong(), TimeUnit.MILLISECONDS)
    }
  }

  @Synchronized
  override fun dispose() {
    timer?.shutdownNow()
    models.clear()
  }
}
