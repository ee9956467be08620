package com.intellij.bigdatatools.visualization.charts.core.settings

import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings

/** Equal settings give the same chart: ChartPage skips the rebuild for them. */
data class ChartSettings(val axesSettings: AxesSettings, val seriesSettings: List<SeriesSettings>)
