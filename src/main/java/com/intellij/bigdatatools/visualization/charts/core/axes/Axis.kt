/*
 * Axes map data values to pixels within bounds set by Chart's layout and give the tick values and
 * labels that Axis, Grid and the series use. NumericAxis grows its range from values passed to
 * include. CategoryAxis gives each new text the next whole number. Chart's zoom converts pixels
 * back with fromPixel and assigns range. Adding data resets range to initialRange, which undoes a
 * zoom.
 */
package com.intellij.bigdatatools.visualization.charts.core.axes

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics2D
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

data class Range(val min: Double, val max: Double)

/** Maps values to pixels along its bounds: the bottom axis lies under the plot, the left axis beside it. */
abstract class Axis(position: Position, val title: String) : ChartComponent(position) {
  /** The range shown when not zoomed; set by the data. */
  var initialRange = Range(0.0, 1.0)
    /**
     * Only subclasses set it, when data is added.
     */
    protected set
  var range = initialRange
  var showTitle = true

  val isHorizontal: Boolean get() = position == Position.BOTTOM || position == Position.TOP
  protected val length: Int get() = if (isHorizontal) bounds.width else bounds.height

  /** Tick values with their labels, inside the range. */
  abstract fun ticks(): List<Pair<Double, String>>

  /**
   * Linear mapping; a vertical axis is inverted because screen y grows downward. With range 0..10,
   * bounds y=20 and height 100, the value 2.5 gives f=0.25 and pixel 20+100-25=95.
   */
  fun toPixel(value: Double): Double {
    val f = (value - range.min) / (range.max - range.min)
    return if (isHorizontal) bounds.x + f * bounds.width else bounds.y + bounds.height - f * bounds.height
  }

  /**
   * The inverse of toPixel, so a vertical axis maps pixel 95 back to 2.5 in the same example.
   */
  fun fromPixel(pixel: Int): Double {
    val f = if (isHorizontal) (pixel - bounds.x).toDouble() / bounds.width else (bounds.y + bounds.height - pixel).toDouble() / bounds.height
    return range.min + f * (range.max - range.min)
  }

  /**
   * A horizontal axis needs the height of one label line, the tick, 2 pixels and the title line. A
   * vertical axis needs the widest current tick label, the tick, 4 pixels and the title line.
   * Those labels depend on the current length.
   */
  override fun getMinimumSize(g: Graphics2D): Dimension {
    val fm = g.fontMetrics
    val titleSize = if (showTitle) fm.height else 0
    return if (isHorizontal) Dimension(0, fm.height + TICK + 2 + titleSize)
    else Dimension((ticks().maxOfOrNull { fm.stringWidth(it.second) } ?: 0) + TICK + 4 + titleSize, 0)
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible) return
    val fm = g.fontMetrics
    g.color = Color.GRAY
    if (isHorizontal) {
      g.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y)
      for ((value, label) in ticks()) {
        val px = toPixel(value).toInt()
        g.drawLine(px, bounds.y, px, bounds.y + TICK)
        g.drawString(label, px - fm.stringWidth(label) / 2, bounds.y + TICK + fm.ascent)
      }
      if (showTitle) g.drawString(title, bounds.x + (bounds.width - fm.stringWidth(title)) / 2, bounds.y + bounds.height - fm.descent)
    }
    else {
      val edge = bounds.x + bounds.width
      g.drawLine(edge, bounds.y, edge, bounds.y + bounds.height)
      for ((value, label) in ticks()) {
        val py = toPixel(value).toInt()
        g.drawLine(edge - TICK, py, edge, py)
        g.drawString(label, edge - TICK - 2 - fm.stringWidth(label), py + fm.ascent / 2)
      }
      if (showTitle) {
        val old = g.transform
        // Moves the origin so that the text, rotated to read bottom to top, is centred along the
        // axis height.
        g.translate(bounds.x + fm.ascent, bounds.y + (bounds.height + fm.stringWidth(title)) / 2)
        g.rotate(-Math.PI / 2)
        g.drawString(title, 0, 0)
        g.transform = old
      }
    }
  }

  companion object {
    private const val TICK = 4
  }
}

/** Numbers; its initial range covers every value included, with a small margin. */
class NumericAxis(position: Position, title: String) : Axis(position, title) {
  private var dataMin = Double.NaN
  private var dataMax = Double.NaN

  /**
   * Minimum and maximum accumulate over calls; NaN means no value has been seen yet. The margin is
   * 5% of the span, or 1 if all values are equal. For example, values 10 and 30 give 9..31, and a
   * single value 5 gives 4..6.
   */
  fun include(values: List<Double?>) {
    for (v in values.filterNotNull()) {
      dataMin = if (dataMin.isNaN()) v else minOf(dataMin, v)
      dataMax = if (dataMax.isNaN()) v else maxOf(dataMax, v)
    }
    if (dataMin.isNaN()) return
    val margin = if (dataMax > dataMin) (dataMax - dataMin) * 0.05 else 1.0
    initialRange = Range(dataMin - margin, dataMax + margin)
    range = initialRange
  }

  /**
   * Steps are 1, 2 or 5 times a power of ten. With range 0..100 on a 400-pixel horizontal axis,
   * 400/80=5 gives raw 20, magnitude 10 and step 20. That yields ticks 0, 20, ..., 100 with 0
   * decimals; a step of 0.2 would give 1 decimal.
   */
  override fun ticks(): List<Pair<Double, String>> {
    // About one tick per 80 pixels across, per 40 pixels up.
    val raw = (range.max - range.min) / max(2, length / if (isHorizontal) 80 else 40)
    if (raw <= 0.0 || raw.isNaN()) return emptyList()
    val magnitude = 10.0.pow(floor(log10(raw)))
    val step = listOf(1.0, 2.0, 5.0, 10.0).map { it * magnitude }.first { it >= raw }
    val decimals = max(0, -floor(log10(step)).toInt())
    return (ceil(range.min / step).toLong()..floor(range.max / step).toLong()).map { it * step }.map { it to "%.${decimals}f".format(it) }
  }
}

/** Texts placed at the whole numbers 0, 1, 2, ... in the order first seen. */
class CategoryAxis(position: Position, title: String) : Axis(position, title) {
  private val categories = mutableListOf<String>()

  /**
   * A new text is appended, and the range is widened by half a unit on each side so the first and
   * last categories are not on the edges.
   */
  fun indexOf(category: String): Double {
    var index = categories.indexOf(category)
    if (index < 0) {
      categories.add(category)
      index = categories.size - 1
      initialRange = Range(-0.5, categories.size - 0.5)
      range = initialRange
    }
    return index.toDouble()
  }

  /**
   * With 10 categories visible on 300 pixels, 10*60/300 = 2, so every second label is shown.
   */
  override fun ticks(): List<Pair<Double, String>> {
    val first = max(0, ceil(range.min).toInt())
    val last = minOf(categories.size - 1, floor(range.max).toInt())
    if (last < first) return emptyList()
    // Every n-th label, so that labels are at least 60 pixels apart.
    val step = max(1, ceil((last - first + 1) * 60.0 / max(1, length)).toInt())
    return (first..last step step).map { it.toDouble() to categories[it] }
  }
}
