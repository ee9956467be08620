/*
 * Draws a row of coloured boxes with series names, centred in bounds that Chart sizes from
 * getMinimumSize.
 */
package com.intellij.bigdatatools.visualization.charts.core.legends

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.series.Series
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics2D

/** The series names, each after a box of its colour, in one centred row. */
class Legend(position: Position, val layout: Layout) : ChartComponent(position) {
  private val series = mutableListOf<Series>()

  fun addSeries(series: Series) {
    this.series.add(series)
  }

  /**
   * With no series the size is zero, so Chart reserves no height for the legend.
   */
  override fun getMinimumSize(g: Graphics2D): Dimension =
    if (series.isEmpty()) Dimension() else Dimension(rowWidth(g), g.fontMetrics.height + 2 * GAP)

  private fun rowWidth(g: Graphics2D): Int = series.sumOf { BOX + GAP + g.fontMetrics.stringWidth(it.name) + 2 * GAP }

  override fun paint(g: Graphics2D) {
    if (!isVisible) return
    val fm = g.fontMetrics
    // The row is centred; if it is wider than the bounds, it starts at the left edge and overflows
    // to the right.
    var x = bounds.x + maxOf(0, (bounds.width - rowWidth(g)) / 2)
    val y = bounds.y + (bounds.height - fm.height) / 2
    for (s in series) {
      g.color = s.color
      // The box is centred vertically on the text line.
      g.fillRect(x, y + (fm.height - BOX) / 2, BOX, BOX)
      x += BOX + GAP
      g.color = Color.DARK_GRAY
      g.drawString(s.name, x, y + fm.ascent)
      x += fm.stringWidth(s.name) + 2 * GAP
    }
  }

  enum class Layout { HORIZONTAL }

  companion object {
    private const val BOX = 10
    private const val GAP = 4
  }
}
