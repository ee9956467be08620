package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.table.DefaultTableCellRenderer

/** A property in milliseconds that tables show as a duration, e.g. "1h 2m 3s". */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class DurationRendering

class DurationRenderer : DefaultTableCellRenderer() {
  override fun setValue(value: Any?) {
    text = (value as? Number)?.let { format(it.toLong() / 1000) } ?: ""
  }

  private fun format(seconds: Long): String =
    listOf(seconds / 3600 to "h", seconds % 3600 / 60 to "m", seconds % 60 to "s")
      .dropWhile { it.first == 0L }
      .ifEmpty { listOf(0L to "s") }
      .joinToString(" ") { "${it.first}${it.second}" }
}
