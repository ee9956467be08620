@file:JvmName("ChartKt")

package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.openapi.actionSystem.DataKey

/**
 * Key for looking up the Chart through the data context.
 */
val CHART_KEY: DataKey<Chart> = DataKey.create("CHART_KEY")
