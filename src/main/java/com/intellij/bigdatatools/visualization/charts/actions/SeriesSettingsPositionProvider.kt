package com.intellij.bigdatatools.visualization.charts.actions

/** Tells where the series settings panel opens: below the chart (vertical split) or beside it. */
fun interface SeriesSettingsPositionProvider {
  fun isVerticalSplit(): Boolean
}
