/*
 * Looks up chart UI texts by key in one resource bundle, filling in params.
 */
package com.intellij.bigdatatools.visualization.charts.utils

import com.intellij.DynamicBundle

object ChartMessagesBundle : DynamicBundle("messages.ChartMessagesBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
