/*
 * Covers how a ChartPage turns a DataFrame into a chart. SeriesSuggester proposes line series and
 * the page draws the first one; data without a suggestion opens the series settings panel instead.
 * applySettings rebuilds series only when it has to. The series settings toggle and panel must
 * stay in step with the page's settings. The csv helper and SALES are internal, so
 * ChartActionsTest in the same package reuses them.
 */
package com.intellij.bigdatatools.visualization.charts

import com.intellij.bigdatatools.visualization.charts.actions.SERIES_SETTINGS_POSITION_PROVIDER
import com.intellij.bigdatatools.visualization.charts.actions.SeriesSettingsPositionProvider
import com.intellij.bigdatatools.visualization.charts.actions.ShowSeriesSettingsAction
import com.intellij.bigdatatools.visualization.charts.analyser.SeriesSuggester
import com.intellij.bigdatatools.visualization.charts.core.ChartPage
import com.intellij.bigdatatools.visualization.charts.core.axes.CategoryAxis
import com.intellij.bigdatatools.visualization.charts.core.axes.NumericAxis
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.series.BarSeries
import com.intellij.bigdatatools.visualization.charts.core.series.LineSeries
import com.intellij.bigdatatools.visualization.charts.core.settings.BarSeriesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.ChartSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.settings.SeriesSettingsPanel
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.StringReader
import javax.swing.JComboBox

/**
 * trimIndent strips the common leading whitespace, so CSV text can be indented in source.
 */
internal fun csv(text: String) = DataFrame.readCsv(StringReader(text.trimIndent()))

/**
 * month is text while units and revenue are numeric; Feb leaves units empty, so that column has a
 * gap.
 */
internal val SALES = """
  month,units,revenue
  Jan,10,200.5
  Feb,,310
  Mar,30,150
  """

class ChartPageTest {
  @Test
  fun `suggestions are lines of later numeric columns against the first`() {
    // In SALES, month comes first, so units and revenue are each paired against it.
    assertEquals(listOf(LineSeriesSettings("month", "units"), LineSeriesSettings("month", "revenue")),
                 SeriesSuggester.getSuggestions(csv(SALES)))
    // The text column name is skipped, so only v pairs with t.
    assertEquals(listOf(LineSeriesSettings("t", "v")), SeriesSuggester.getSuggestions(csv("t,name,v\n1,a,2")))
    // Two text columns, or a single column, give no suggestion.
    assertEquals(emptyList<Any>(), SeriesSuggester.getSuggestions(csv("a,b\nx,y")))
    assertEquals(emptyList<Any>(), SeriesSuggester.getSuggestions(csv("n\n1")))
  }

  @Test
  fun `the first suggestion is shown with legend and grid`() {
    val page = ChartPage()
    page.assignDataFrame(csv(SALES))
    assertEquals(listOf(LineSeriesSettings("month", "units")), page.settings.seriesSettings)
    val series = page.chart.series.single() as LineSeries
    assertTrue(series.x is CategoryAxis)
    // month is text, so its axis is a category axis that puts Jan, Feb and Mar at positions 0, 1
    // and 2.
    assertEquals(listOf(0.0, 1.0, 2.0), series.xs)
    assertNotNull(page.chart.legend)
    assertNotNull(page.chart.grid)
    // With a suggestion drawn, the splitter has no second component, so the settings panel stays
    // closed.
    assertNull(page.chartSplitter.secondComponent)
  }

  @Test
  fun `data without a suggestion opens the series settings`() {
    val page = ChartPage()
    page.assignDataFrame(csv("a,b\nx,y"))
    assertTrue(page.chart.series.isEmpty())
    assertTrue(page.chartSplitter.secondComponent is SeriesSettingsPanel)
  }

  @Test
  fun `applySettings rebuilds only for other settings`() {
    val page = ChartPage()
    page.assignDataFrame(csv(SALES))
    val shown = page.chart.series.single()
    page.applySettings(ChartSettings(AxesSettings(), listOf(LineSeriesSettings("month", "units"))))
    // Settings equal to the current ones leave the existing series object in place.
    assertSame(shown, page.chart.series.single())
    page.applySettings(page.settings, false)
    // With the second argument false, unchanged settings still produce a new series object.
    assertNotSame(shown, page.chart.series.single())

    page.applySettings(ChartSettings(AxesSettings(), listOf(BarSeriesSettings("units", "revenue"), LineSeriesSettings("month", "units"))))
    assertEquals(2, page.chart.series.size)
    assertTrue(page.chart.series[0] is BarSeries)
    // Both series share one category x axis and one y axis, which keeps zero in view for the bars.
    assertEquals(2, page.chart.axes.size)
    val y = page.chart.axes.filterIsInstance<NumericAxis>().single()
    // revenue runs from 150 to 310, yet the shared y range starts below zero and ends above 310.
    assertTrue(y.initialRange.min < 0.0 && y.initialRange.max > 310.0)
  }

  @Test
  fun `series settings toggle and a change there redraws the chart`() {
    val page = ChartPage()
    page.assignDataFrame(csv(SALES))
    val context = DataManager.getDataContext(page.chart)
    val event = AnActionEvent.createFromDataContext("test", null) {
      // The event supplies the position provider; every other key comes from the chart's data
      // context.
      if (SERIES_SETTINGS_POSITION_PROVIDER.`is`(it)) SeriesSettingsPositionProvider { true } else context.getData(it)
    }
    val action = ShowSeriesSettingsAction()
    assertFalse(action.isSelected(event))
    action.actionPerformed(event)
    val panel = page.chartSplitter.secondComponent as SeriesSettingsPanel
    assertTrue(action.isSelected(event))
    assertTrue(page.chartSplitter.orientation)

    var changes = 0
    page.addChangeListener { changes++ }
    (panel.components.filterIsInstance<JComboBox<*>>().first()).selectedIndex = 2
    // Choosing index 2 in the first combo box turns the series into bars and keeps month and
    // units.
    assertEquals(listOf(BarSeriesSettings("month", "units")), page.settings.seriesSettings)
    assertTrue(page.chart.series.single() is BarSeries)
    // One selection produces exactly one change event on the page.
    assertEquals(1, changes)

    action.actionPerformed(event)
    // A second toggle closes the panel and empties the splitter's second slot.
    assertNull(page.chartSplitter.secondComponent)
    // The closed panel is disposed: a change there no longer reaches the page.
    panel.components.filterIsInstance<JComboBox<*>>().first().selectedIndex = 1
    assertEquals(1, changes)
  }

  @Test
  fun `settings from elsewhere refresh an open panel`() {
    val page = ChartPage()
    page.assignDataFrame(csv(SALES))
    ShowSeriesSettingsAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, DataManager.getDataContext(page.chart)))
    val settings = ChartSettings(AxesSettings(), listOf(LineSeriesSettings("month", "revenue")))
    page.applySettings(settings)
    // The open panel takes on settings applied from outside, replacing what it showed before.
    assertEquals(settings, (page.chartSplitter.secondComponent as SeriesSettingsPanel).settings)
  }
}
