/*
 * A series holds parallel x and y value lists and paints them inside the plot bounds, converting
 * values through its axes' toPixel. points() gives null at index i when either value is null or ys
 * is shorter than xs. LineSeries breaks its line at those nulls, and BarSeries skips them.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.NumericAxis
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Path2D
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Points (xs[i], ys[i]) drawn against two axes inside the plot bounds; a null value leaves a gap. */
abstract class Series(val name: String, val x: Axis, val y: NumericAxis, val xs: List<Double?>, val ys: List<Double?>) : ChartComponent() {
  var color: Color = Color.BLUE

  protected fun points(): List<Pair<Double, Double>?> =
    xs.indices.map { i -> ys.getOrNull(i)?.let { yv -> xs[i]?.let { x.toPixel(it) to y.toPixel(yv) } } }
}

/**
 * Each run of non-null points becomes one polyline with a dot at every point; a null starts a new
 * run, so a single isolated point shows only its dot.
 */
class LineSeries(name: String, x: Axis, y: NumericAxis, xs: List<Double?>, ys: List<Double?>) : Series(name, x, y, xs, ys) {
  override fun paint(g: Graphics2D) {
    val path = Path2D.Double()
    var drawing = false
    g.color = color
    for (p in points()) {
      if (p == null) {
        drawing = false
        continue
      }
      if (drawing) path.lineTo(p.first, p.second) else path.moveTo(p.first, p.second)
      drawing = true
      g.fillOval(p.first.toInt() - 2, p.second.toInt() - 2, 5, 5)
    }
    // The stroke is set only for the line and then reset, so later painting uses the default
    // width.
    g.stroke = BasicStroke(2f)
    g.draw(path)
    g.stroke = BasicStroke()
  }
}

/** Bars from zero to each value, one unit of the x axis wide less a gap. */
class BarSeries(name: String, x: Axis, y: NumericAxis, xs: List<Double?>, ys: List<Double?>) : Series(name, x, y, xs, ys) {
  override fun paint(g: Graphics2D) {
    // Bars are 70% of the pixel width of one x-axis unit, which matches the one-unit spacing of
    // CategoryAxis indices.
    val width = abs(x.toPixel(1.0) - x.toPixel(0.0)) * 0.7
    val base = y.toPixel(0.0)
    g.color = color
    for (p in points().filterNotNull()) {
      // A bar spans from the y=0 line to its value, so a negative value draws downward from zero;
      // the height is at least 1 pixel.
      val top = min(base, p.second)
      g.fillRect((p.first - width / 2).toInt(), top.toInt(), max(1, width.toInt()), max(1, abs(base - p.second).toInt()))
    }
  }
}
