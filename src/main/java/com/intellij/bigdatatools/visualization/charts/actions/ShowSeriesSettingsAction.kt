package com.intellij.bigdatatools.visualization.charts.actions

import com.intellij.bigdatatools.visualization.charts.core.CHART_PAGE_KEY
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction

class ShowSeriesSettingsAction : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val chartPage = e.getData(CHART_PAGE_KEY)
    // Hidden outside a chart page; super.update then refreshes the selected state.
    e.presentation.isVisible = chartPage != null
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val chartPage = e.getData(CHART_PAGE_KEY) ?: return false
    // Selected exactly when the splitter holds a second component, the series settings panel.
    return chartPage.chartSplitter.secondComponent != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val chartPage = e.getData(CHART_PAGE_KEY) ?: return
    val positionProvider = e.getData(SERIES_SETTINGS_POSITION_PROVIDER)
    // The requested state is ignored. recreate=false toggles, closing an open panel and opening a
    // closed one.
    showSeriesSettings(false, chartPage, positionProvider?.isVerticalSplit())
  }
}
