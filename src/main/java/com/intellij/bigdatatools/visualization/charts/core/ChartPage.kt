/*
 * Hosts a Chart on the left of a splitter inside a panel, and lists itself among the application's
 * open pages until disposed. assignDataFrame must run before applySettings or
 * createSeriesSettingsPanel, since both read the lateinit dataFrame. It applies the stored series
 * settings or, when there are none, the first suggestion from SeriesSuggester. applySettings
 * rebuilds the chart from scratch: overlays, series and axes are cleared, then each series setting
 * adds its content back and a new legend is built. Listeners are notified only when
 * fireChangeEvent is called.
 */
package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.bigdatatools.visualization.charts.actions.ExportChartToPngAction
import com.intellij.bigdatatools.visualization.charts.actions.FitChartAction
import com.intellij.bigdatatools.visualization.charts.actions.ShowChartSettingsAction
import com.intellij.bigdatatools.visualization.charts.actions.ShowSeriesSettingsAction
import com.intellij.bigdatatools.visualization.charts.actions.showSeriesSettings
import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.grids.Grid
import com.intellij.bigdatatools.visualization.charts.core.legends.Legend
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartApplicationSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.OnePixelSplitter
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.event.ChangeListener

val CHART_PAGE_KEY: DataKey<ChartPage> = DataKey.create("CHART_PAGE_KEY")

/**
 * Default settings take the application's axes settings and no series.
 */
open class ChartPage(private var chartSettings: ChartSettings = ChartSettings(ChartApplicationSettings.getInstance().axesSettings, listOf()))
  : Disposable {
  protected lateinit var dataFrame: DataFrame

  val settings: ChartSettings
    get() = chartSettings

  val chart: Chart = Chart()
  val chartSplitter = OnePixelSplitter(false, 0.6f)
  val component = JPanel(BorderLayout())
  private val listeners = arrayListOf<ChangeListener>()

  init {
    chartSplitter.firstComponent = chart
    component.add(chartSplitter, BorderLayout.CENTER)
    component.isOpaque = false
    // Paired with the removal in dispose.
    ChartApplicationSettings.getInstance().openPages.add(this)

    // Lets actions whose data context reaches this panel find the page through CHART_PAGE_KEY; any
    // other key yields null.
    DataManager.registerDataProvider(component) {
      if (CHART_PAGE_KEY.`is`(it)) this
      else null
    }
  }

  fun addToolbar() {
    val toolbar = ActionManager.getInstance().createActionToolbar("BDTChartToolbar", DefaultActionGroup(createActions()), false)
    toolbar.component.isOpaque = false
    // Keeps the toolbar's own left, bottom and right insets but drops the top one.
    toolbar.component.border = BorderFactory.createEmptyBorder(0, toolbar.component.insets.left, toolbar.component.insets.bottom,
                                                               toolbar.component.insets.right)
    toolbar.setTargetComponent(chart)
    component.add(toolbar.component, BorderLayout.EAST)
  }

  fun addChangeListener(listener: ChangeListener) {
    listeners.add(listener)
  }

  fun removeChangeListener(listener: ChangeListener) {
    listeners.remove(listener)
  }

  fun fireChangeEvent() {
    // Passes a null event, so listeners cannot rely on the event source.
    listeners.forEach { it.stateChanged(null) }
  }

  open fun createActions(): List<AnAction> {
    val manager = ActionManager.getInstance()
    val actionSaveImage = manager.getAction("Charts.ExportChartToPng") as? ExportChartToPngAction
    val actionSettings = manager.getAction("Charts.ShowChartSettings") as? ShowChartSettingsAction
    val actionSeriesSettings = manager.getAction("Charts.ShowSeriesSettings") as? ShowSeriesSettingsAction
    val actionFitChart = manager.getAction("Charts.FitChart") as? FitChartAction
    // Actions that are not registered or are of another class are dropped by the safe casts, so
    // the toolbar may have fewer than four buttons.
    return listOfNotNull(
      actionFitChart,
      actionSeriesSettings,
      actionSaveImage,
      actionSettings)
  }

  private fun addLegend() {
    // Lists every series now on the chart, at the bottom and laid out horizontally, replacing any
    // earlier legend.
    val legend = Legend(ChartComponent.Position.BOTTOM, Legend.Layout.HORIZONTAL)
    chart.series.forEach {
      legend.addSeries(it)
    }
    chart.legend = legend
  }

  fun applySettings(settings: ChartSettings, checkModified: Boolean = true) {
    // With checkModified, settings equal to the current ones are ignored; assignDataFrame passes
    // false so the chart is built even when nothing changed.
    if (checkModified && settings == chartSettings) return

    chartSettings = settings

    chart.clearOverlays()
    chart.clearSeries()
    chart.clearAxes()
    chart.axesSettings = settings.axesSettings
    // Each series setting adds its content to the cleared chart from dataFrame, which must already
    // be assigned.
    settings.seriesSettings.forEach {
      it.apply(chart, dataFrame)
    }
    addLegend()

    chart.repaint()
    // The grid is nullable and is skipped while unset; otherwise it is pointed at the newly built
    // axes.
    chart.grid?.setAxes(chart.axes)

    (chartSplitter.secondComponent as? SeriesSettingsPanel)?.let { panel ->
      if (settings != panel.settings) {
        // Settings came from elsewhere than the open panel, so a new panel replaces it and is
        // refreshed to match them.
        showSeriesSettings(true, this)
        (chartSplitter.secondComponent as? SeriesSettingsPanel)?.revalidateFields()
      }
    }
  }

  open fun createSeriesSettingsPanel(): SeriesSettingsPanel {
    return SeriesSettingsPanel(dataFrame, settings).apply { init() }
  }

  // Hook for subclasses, called at the end of assignDataFrame; does nothing here.
  open fun updatePreferredSize() {

  }

  private fun setGrid() {
    chart.grid = Grid().apply {
      this.setAxes(chart.axes)
    }
  }

  fun assignDataFrame(dataFrame: DataFrame) {
    this.dataFrame = dataFrame

    // Stored series settings win; suggestions are consulted only when there are none.
    if (settings.seriesSettings.isNotEmpty()) {
      applySettings(settings, false)
    }
    else {
      chart.clearOverlays()
      chart.clearSeries()
      chart.clearAxes()

      val suggestions = SeriesSuggester.getSuggestions(dataFrame)
      if (suggestions.isNotEmpty()) {
        // Only the first suggestion is used; with no suggestion the chart stays empty after the
        // clears above.
        applySettings(ChartSettings(settings.axesSettings, listOf(suggestions.first())))
      }
    }
    // A fresh Grid is built on every assignment, after the axes exist.
    setGrid()

    // A chart with no series after this triggers showSeriesSettings.
    if (chart.series.isEmpty()) {
      showSeriesSettings(false, this)
    }

    updatePreferredSize()
  }

  override fun dispose() {
    ChartApplicationSettings.getInstance().openPages.remove(this)
  }

}
