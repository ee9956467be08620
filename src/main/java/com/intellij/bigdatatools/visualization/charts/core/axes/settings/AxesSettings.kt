package com.intellij.bigdatatools.visualization.charts.core.axes.settings

/** How the chart draws its axes. */
data class AxesSettings(val showTitles: Boolean = true)
