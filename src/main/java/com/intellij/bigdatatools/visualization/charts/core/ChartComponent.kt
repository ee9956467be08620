/*
 * Base for chart parts painted into their bounds rectangle; a part counts as visible only with
 * positive width and height.
 */
package com.intellij.bigdatatools.visualization.charts.core

import java.awt.Dimension
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.Shape
import java.awt.geom.Area

abstract class ChartComponent(open var position: Position = Position.LEFT) {

  open var bounds: Rectangle = Rectangle()

  protected val isVisible: Boolean
    get() = bounds.width > 0 && bounds.height > 0

  abstract fun paint(g: Graphics2D)

  private var oldClip: Shape? = null

  protected fun setClip(g: Graphics2D) {
    oldClip = g.clip
    // Intersects any existing clip with bounds, or uses bounds alone; restoreClip must follow on
    // the same Graphics2D.
    g.clip = oldClip?.let { Area(it).apply { intersect(Area(this@ChartComponent.bounds)) } } ?: Area(bounds)
  }

  protected fun restoreClip(g: Graphics2D) {
    g.clip = oldClip
  }

  open fun getMinimumSize(g: Graphics2D): Dimension = Dimension()

  enum class Position {
    LEFT, RIGHT, TOP, BOTTOM
  }
}
