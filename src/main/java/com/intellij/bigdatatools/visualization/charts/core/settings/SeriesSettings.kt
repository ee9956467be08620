package com.intellij.bigdatatools.visualization.charts.core.settings

import com.intellij.bigdatatools.visualization.charts.core.Chart
import com.intellij.bigdatatools.visualization.charts.core.ChartComponent.Position
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.CategoryAxis
import com.intellij.bigdatatools.visualization.charts.core.axes.NumericAxis
import com.intellij.bigdatatools.visualization.charts.core.series.BarSeries
import com.intellij.bigdatatools.visualization.charts.core.series.LineSeries
import com.intellij.bigdatatools.visualization.charts.core.series.Series
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.bigdatatools.visualization.dataframe.NumberColumn

/** One series: the numeric column [y] against the column [x]. */
sealed class SeriesSettings {
  abstract val x: String
  abstract val y: String

  /** A text x column, or any x column of a bar series, goes on a category axis. */
  protected open val categoryX: Boolean = false

  protected abstract fun createSeries(xAxis: Axis, yAxis: NumericAxis, xs: List<Double?>, ys: List<Double?>): Series

  /** Adds the series to the chart, with its axes unless the chart already has axes of the kind. */
  fun apply(chart: Chart, dataFrame: DataFrame) {
    val xColumn = dataFrame[x] ?: return
    val yColumn = dataFrame[y] as? NumberColumn ?: return
    val yAxis = chart.axis(Position.LEFT) { NumericAxis(Position.LEFT, y) }
    yAxis.include(yColumn.values)
    val series = if (xColumn is NumberColumn && !categoryX) {
      val xAxis = chart.axis(Position.BOTTOM) { NumericAxis(Position.BOTTOM, x) }
      xAxis.include(xColumn.values)
      createSeries(xAxis, yAxis, xColumn.values, yColumn.values)
    }
    else {
      val xAxis = chart.axis(Position.BOTTOM) { CategoryAxis(Position.BOTTOM, x) }
      createSeries(xAxis, yAxis, List(xColumn.size) { xAxis.indexOf(xColumn.text(it)) }, yColumn.values)
    }
    chart.addSeries(series)
  }
}

data class LineSeriesSettings(override val x: String, override val y: String) : SeriesSettings() {
  override fun createSeries(xAxis: Axis, yAxis: NumericAxis, xs: List<Double?>, ys: List<Double?>) = LineSeries(y, xAxis, yAxis, xs, ys)
}

data class BarSeriesSettings(override val x: String, override val y: String) : SeriesSettings() {
  override val categoryX: Boolean get() = true

  override fun createSeries(xAxis: Axis, yAxis: NumericAxis, xs: List<Double?>, ys: List<Double?>): Series {
    // Bars stand on zero, so zero is kept in view.
    yAxis.include(listOf(0.0))
    return BarSeries(y, xAxis, yAxis, xs, ys)
  }
}
