package com.intellij.bigdatatools.visualization.charts.core.settings

import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import java.util.Collections
import java.util.WeakHashMap

/** The axes settings of the Charts settings page: chart pages start from them, and open pages take their changes. */
@State(name = "ChartApplicationSettings", storages = [Storage("charts.xml")])
class ChartApplicationSettings : PersistentStateComponent<ChartApplicationSettings> {
  var axesSettings = AxesSettings()

  /** Pages not yet disposed; held weakly, as a page may be dropped without being disposed. */
  internal val openPages: MutableSet<ChartPage> = Collections.newSetFromMap(WeakHashMap())

  override fun getState(): ChartApplicationSettings = this

  override fun loadState(state: ChartApplicationSettings) {
    axesSettings = state.axesSettings
  }

  companion object {
    fun getInstance(): ChartApplicationSettings = service()
  }
}
