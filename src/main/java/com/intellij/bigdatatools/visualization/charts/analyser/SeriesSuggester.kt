package com.intellij.bigdatatools.visualization.charts.analyser

import com.intellij.bigdatatools.visualization.charts.core.settings.LineSeriesSettings
import com.intellij.bigdatatools.visualization.charts.core.settings.SeriesSettings
import com.intellij.bigdatatools.visualization.dataframe.DataFrame
import com.intellij.bigdatatools.visualization.dataframe.NumberColumn

object SeriesSuggester {
  /** A line of each later numeric column against the first column; none without such a column. */
  fun getSuggestions(dataFrame: DataFrame): List<SeriesSettings> {
    val x = dataFrame.columns.firstOrNull() ?: return emptyList()
    return dataFrame.columns.drop(1).filterIsInstance<NumberColumn>().map { LineSeriesSettings(x.name, it.name) }
  }
}
