/*
 * Lays out and paints a chart from the series, axes, grid and legend it holds, and turns
 * shift-drags into zooms. Every change marks it dirty, and the next paint lays it out again before
 * drawing. Painting draws the grid and series clipped to the plot rectangle, then the axes, legend
 * and selection on top. On release, the dragged pixel rectangle is mapped back to data ranges
 * through each axis. The component puts itself under CHART_KEY in the data context.
 */
package com.intellij.bigdatatools.visualization.charts.core

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.axes.Range
import com.intellij.bigdatatools.visualization.charts.core.axes.settings.AxesSettings
import com.intellij.bigdatatools.visualization.charts.core.grids.Grid
import com.intellij.bigdatatools.visualization.charts.core.legends.Legend
import com.intellij.bigdatatools.visualization.charts.core.series.Series
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataKey
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import kotlin.math.max

val CHART_KEY: DataKey<Chart> = DataKey.create("CHART_KEY")

/**
 * Paints its grid, series, axes and legend. Shift-drag selects a region of the plot and zooms every
 * axis to it; the axes keep their `initialRange` for a reset.
 */
class Chart : JComponent() {
  private val seriesList = mutableListOf<Series>()
  private val axesList = mutableListOf<Axis>()
  // Read-only views over the private lists, so later additions and clears show through them.
  val series: List<Series> get() = seriesList
  val axes: List<Axis> get() = axesList
  var legend: Legend? = null
    set(value) { field = value; setDirty() }
  var grid: Grid? = null
    set(value) { field = value; setDirty() }
  var axesSettings = AxesSettings()
    set(value) { field = value; setDirty() }

  private val selection = ChartSelection()
  // Set on press only when the selection became active, so a plain click or drag never zooms.
  private var selectionStart: Point? = null
  // Starts true, so the first paint lays everything out.
  private var dirty = true
  private var laidOutSize = Dimension()
  // Empty until the first layout, so a zoom before any paint intersects nothing and is ignored.
  private var plot = Rectangle()

  init {
    background = Color.WHITE
    preferredSize = Dimension(600, 400)
    DataManager.registerDataProvider(this) { if (CHART_KEY.`is`(it)) this else null }
    val mouse = object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) {
        selection.mousePressed(e)
        selectionStart = if (selection.active) e.point else null
      }

      override fun mouseDragged(e: MouseEvent) {
        if (!selection.active) return
        selection.mouseDragged(e)
        repaint()
      }

      override fun mouseReleased(e: MouseEvent) {
        // A release with no started selection is ignored.
        val start = selectionStart ?: return
        selectionStart = null
        selection.mouseReleased()
        zoom(start, e.point)
        repaint()
      }
    }
    addMouseListener(mouse)
    addMouseMotionListener(mouse)
  }

  /** The axis at [position] of kind [T], added by [create] when there is none. */
  inline fun <reified T : Axis> axis(position: ChartComponent.Position, create: () -> T): T =
    axes.filterIsInstance<T>().firstOrNull { it.position == position } ?: create().also { addAxis(it) }

  fun addAxis(axis: Axis) {
    axesList.add(axis)
    setDirty()
  }

  fun addSeries(series: Series) {
    // Colours follow the order of adding and wrap around: the sixth series (size 5) gets
    // PALETTE[0] again.
    series.color = PALETTE[seriesList.size % PALETTE.size]
    seriesList.add(series)
    setDirty()
  }

  /** Nothing here adds overlays; the page clears them along with the series and axes. */
  fun clearOverlays() = setDirty()

  fun clearSeries() {
    seriesList.clear()
    setDirty()
  }

  fun clearAxes() {
    axesList.clear()
    setDirty()
  }

  /** The component bounds are laid out again at the next paint. */
  fun setDirty() {
    dirty = true
  }

  /** Zooms every axis to the part of the plot between two points; a tiny region is ignored. */
  private fun zoom(a: Point, b: Point) {
    // The box spanned by the two points, cut to the plot: a=(50,40) and b=(20,100) give x=20,
    // y=40, width 30, height 60.
    val r = Rectangle(a).apply { add(b) }.intersection(plot)
    // A region under 3 pixels either way, such as a shift-click, leaves the ranges unchanged.
    if (r.width < 3 || r.height < 3) return
    for (axis in axes) {
      // Pixel y grows downward, so the region's bottom edge gives the low end of a vertical range.
      axis.range = if (axis.isHorizontal) Range(axis.fromPixel(r.x), axis.fromPixel(r.x + r.width))
      else Range(axis.fromPixel(r.y + r.height), axis.fromPixel(r.y))
    }
    setDirty()
  }

  override fun paintComponent(graphics: Graphics) {
    // Works on a copy, so the hints and clip set here do not reach the caller's graphics; the copy
    // is disposed in finally.
    val g = graphics.create() as Graphics2D
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
      g.color = background
      g.fillRect(0, 0, width, height)
      // A resize does not call setDirty, so a change of size also forces a new layout.
      if (dirty || size != laidOutSize) layoutComponents(g)
      val clip = g.clip
      // One pixel extra, so lines on the plot's right and bottom edges are not cut off.
      g.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1)
      grid?.paint(g)
      series.forEach { it.paint(g) }
      g.clip = clip
      axes.forEach { it.paint(g) }
      legend?.paint(g)
      selection.paint(g)
    }
    finally {
      g.dispose()
    }
  }

  private fun layoutComponents(g: Graphics2D) {
    dirty = false
    laidOutSize = size
    // With PAD 10, a 600×400 chart gets the area (10, 10, 580, 380); max keeps a very small
    // component from getting negative sizes.
    val area = Rectangle(PAD, PAD, max(0, width - 2 * PAD), max(0, height - 2 * PAD))
    legend?.let {
      val h = it.getMinimumSize(g).height
      // A top legend pushes the area down; any other position puts it at the bottom edge. Both
      // take its height from the area.
      it.bounds = if (it.position == ChartComponent.Position.TOP) Rectangle(area.x, area.y, area.width, h).also { area.y += h }
      else Rectangle(area.x, area.y + area.height - h, area.width, h)
      area.height -= h
    }
    // First the whole area, so that the tick labels measured for the sizes are near the final ones.
    axes.forEach { it.showTitle = axesSettings.showTitles; it.bounds = Rectangle(area) }
    // The left gutter is as wide as the widest vertical axis and the bottom strip as tall as the
    // tallest horizontal one; each is 0 when no axis of that direction exists.
    val left = axes.filter { !it.isHorizontal }.maxOfOrNull { it.getMinimumSize(g).width } ?: 0
    val bottom = axes.filter { it.isHorizontal }.maxOfOrNull { it.getMinimumSize(g).height } ?: 0
    plot = Rectangle(area.x + left, area.y, max(0, area.width - left), max(0, area.height - bottom))
    axes.forEach {
      // All vertical axes share the left gutter and all horizontal axes the strip below the plot.
      it.bounds = if (it.isHorizontal) Rectangle(plot.x, plot.y + plot.height, plot.width, bottom) else Rectangle(area.x, plot.y, left, plot.height)
    }
    (series + listOfNotNull(grid)).forEach { it.bounds = Rectangle(plot) }
  }

  companion object {
    private const val PAD = 10
    private val PALETTE = listOf(Color(0x3574F0), Color(0xE55B3C), Color(0x5FB865), Color(0xC77DCC), Color(0xE0A33A))
  }
}
