/*
 * Draws light lines across its bounds at every tick of the axes given to setAxes: vertical lines
 * for horizontal axes and horizontal lines for vertical ones.
 */
package com.intellij.bigdatatools.visualization.charts.core.grids

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import java.awt.Color
import java.awt.Graphics2D

/** Light lines across the plot at the ticks of its axes. */
class Grid : ChartComponent() {
  private var axes: List<Axis> = emptyList()

  fun setAxes(axes: List<Axis>) {
    // A copy, so later changes to the caller's list do not change the grid.
    this.axes = axes.toList()
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible) return
    g.color = Color(225, 225, 225)
    for (axis in axes) {
      for ((value, _) in axis.ticks()) {
        val p = axis.toPixel(value).toInt()
        if (axis.isHorizontal) g.drawLine(p, bounds.y, p, bounds.y + bounds.height)
        else g.drawLine(bounds.x, p, bounds.x + bounds.width, p)
      }
    }
  }
}
