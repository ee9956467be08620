/*
 * Toggles a series settings panel in the second half of a chart page's splitter. The toggle reads
 * as selected whenever that half is occupied. Each toggle calls showSeriesSettings with recreate
 * false, which closes an open panel or otherwise opens a new one. A new panel is registered for
 * disposal with the chart page, and each change it reports is applied to the page and fired as a
 * change event. A position provider in the context, if present, sets the splitter orientation when
 * a panel opens.
 */
package com.intellij.bigdatatools.visualization.charts.actions

import com.intellij.bigdatatools.visualization.charts.core.CHART_PAGE_KEY
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.util.Disposer

class ShowSeriesSettingsAction : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val chartPage = e.getData(CHART_PAGE_KEY)
    e.presentation.isVisible = chartPage != null
    // Visibility is set before delegating so the base toggle update can then set the selected
    // state.
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val chartPage = e.getData(CHART_PAGE_KEY) ?: return false
    return chartPage.chartSplitter.secondComponent != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val chartPage = e.getData(CHART_PAGE_KEY) ?: return
    val positionProvider = e.getData(SERIES_SETTINGS_POSITION_PROVIDER)
    // The requested state is not passed on; the outcome depends only on whether a panel is already
    // open.
    showSeriesSettings(false, chartPage, positionProvider?.isVerticalSplit())
  }
}

val SERIES_SETTINGS_POSITION_PROVIDER = DataKey.create<SeriesSettingsPositionProvider>("")

// Closes an open series settings panel; a new one is opened only if none was open or recreate is set.
fun showSeriesSettings(recreate: Boolean, chartPage: ChartPage, verticalSplit: Boolean? = null) {
  val currentPanel = chartPage.chartSplitter.secondComponent
  if (currentPanel != null) {
    // Any component other than a SeriesSettingsPanel in that slot makes this cast throw.
    Disposer.dispose(currentPanel as SeriesSettingsPanel)
    chartPage.chartSplitter.secondComponent = null
    if (!recreate)
      return
  }

  val panelMain = chartPage.createSeriesSettingsPanel()
  panelMain.onChange = {
    chartPage.applySettings(panelMain.settings)
    chartPage.fireChangeEvent()
  }
  // Registering with the chart page disposes the panel along with the page, even if it is never
  // closed here.
  Disposer.register(chartPage, panelMain)
  if (verticalSplit != null) {
    // With null the splitter keeps its current orientation.
    chartPage.chartSplitter.orientation = verticalSplit
  }
  chartPage.chartSplitter.secondComponent = panelMain
}
