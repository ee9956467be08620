/*
 * Tracks a selection rectangle begun by a Shift-press and paints it translucent. Handlers must be
 * fed in press, drag, release order; a drag without a Shift-press moves only the current point and
 * paints nothing.
 */
package com.intellij.bigdatatools.visualization.charts.core

import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent

class ChartSelection {
  val active: Boolean
    get() = mousePressedPos != null

  private var mousePressedPos: Point? = null
  private var mouseCurrentPos: Point? = null

  fun mousePressed(e: MouseEvent) {
    if (!e.isShiftDown) return

    mousePressedPos = e.point
    mouseCurrentPos = e.point
  }

  fun mouseReleased() {
    mousePressedPos = null
    mouseCurrentPos = null
  }

  fun mouseDragged(e: MouseEvent) {
    mouseCurrentPos = e.point
  }

  fun paint(g: Graphics2D) {
    if (mousePressedPos == null || mouseCurrentPos == null) return

    val pressed = mousePressedPos!!
    val current = mouseCurrentPos!!

    val x: Int
    val y: Int
    val w: Int
    val h: Int

    // Normalises to a top-left corner: dragging from (50,40) to (20,10) gives x=20, y=10, w=30,
    // h=30.
    if (pressed.x > current.x) {
      x = current.x
      w = pressed.x - current.x
    }
    else {
      x = pressed.x
      w = current.x - pressed.x
    }

    if (pressed.y > current.y) {
      y = current.y
      h = pressed.y - current.y
    }
    else {
      y = pressed.y
      h = current.y - pressed.y
    }

    g.color = Color(128, 128, 128, 30)
    g.fillRect(x, y, w, h)

    g.color = Color(128, 128, 128, 120)
    g.drawRect(x, y, w, h)
  }
}
