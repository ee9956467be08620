/*
 * Resets every axis of the chart in the data context to its initial range, then redraws the chart.
 */
package com.intellij.bigdatatools.visualization.charts.actions

import com.intellij.bigdatatools.visualization.charts.core.CHART_KEY
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class FitChartAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val chart = e.getData(CHART_KEY)
    e.presentation.isVisible = chart != null
    if (chart != null) {
      // Enabled only while some axis range differs from its initial range; without a chart the
      // action is hidden, so its enabled flag is left alone.
      e.presentation.isEnabled = chart.axes.any { it.range != it.initialRange }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val chart = e.getData(CHART_KEY) ?: return
    chart.axes.forEach {
      it.range = it.initialRange
    }
    // The chart is flagged dirty before repaint is requested.
    chart.setDirty()
    chart.repaint()
  }

}
