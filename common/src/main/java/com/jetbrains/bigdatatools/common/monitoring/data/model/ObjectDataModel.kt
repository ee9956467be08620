package com.jetbrains.bigdatatools.common.monitoring.data.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.util.invokeLater
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list of objects fetched by [dataUpdater] (the list and whether it was cut short). Rows are told
 * apart by [key]. [autoUpdate] models are fetched again on every round of the updater; the others
 * only when asked or when a model they [subscribeOn] changes.
 */
class ObjectDataModel<T : Any>(
  val key: (T) -> Any?,
  val autoUpdate: Boolean = true,
  private val dataUpdater: () -> Pair<List<T>, Boolean>,
) : Disposable {
  /** Null until the first successful fetch. */
  @Volatile
  var data: List<T>? = null
    private set

  val entries: List<T>
    get() = data ?: emptyList()

  private val listeners = CopyOnWriteArrayList<() -> Unit>()
  private val subscribers = CopyOnWriteArrayList<ObjectDataModel<*>>()
  private val sources = CopyOnWriteArrayList<ObjectDataModel<*>>()

  /** Fetches again whenever [other] has fetched. */
  fun subscribeOn(other: ObjectDataModel<*>) {
    other.subscribers += this
    sources += other
  }

  /** [listener] runs on the UI thread after each change of [data]. */
  fun addListener(listener: () -> Unit) {
    listeners += listener
  }

  fun removeListener(listener: () -> Unit) {
    listeners -= listener
  }

  /** Fetches on the calling thread, then refreshes the subscribed models. A failed fetch keeps the old data. */
  fun refresh() {
    val changed = synchronized(this) {
      val old = data
      runCatching { dataUpdater().first }
        .onSuccess { data = it }
        .onFailure { logger.warn("Cannot refresh monitoring data", it) }
      old != data
    }
    if (changed) listeners.forEach { invokeLater(it) }
    subscribers.forEach { it.refresh() }
  }

  override fun dispose() {
    sources.forEach { it.subscribers -= this }
    listeners.clear()
    subscribers.clear()
  }

  companion object {
    private val logger = Logger.getInstance(ObjectDataModel::class.java)
  }
}
