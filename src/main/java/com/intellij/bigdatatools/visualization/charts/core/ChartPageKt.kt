@file:JvmName("ChartPageKt")

package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.openapi.actionSystem.DataKey

val CHART_PAGE_KEY: DataKey<ChartPage> = DataKey.create("CHART_PAGE_KEY")
