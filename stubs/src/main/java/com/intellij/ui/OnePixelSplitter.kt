// Stand-in for the IDE host's OnePixelSplitter: two components split by a thin divider; without a second one, the first fills it.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSplitPane

open class OnePixelSplitter(vertical: Boolean, private val proportion: Float) : JPanel(BorderLayout()) {
  private var placed = false
  private val split = object : JSplitPane() {
    override fun doLayout() {
      if (!placed && width > 0 && height > 0) {
        placed = true
        setDividerLocation(proportion.toDouble())
      }
      super.doLayout()
    }
  }.apply {
    dividerSize = 3
    resizeWeight = proportion.toDouble()
    border = null
  }

  var firstComponent: JComponent? = null
    set(value) {
      field = value
      relayout()
    }

  /** Null removes the second component. */
  var secondComponent: JComponent? = null
    set(value) {
      field = value
      relayout()
    }

  /** True stacks the components top and bottom. */
  var orientation: Boolean = vertical
    set(value) {
      field = value
      split.orientation = if (value) JSplitPane.VERTICAL_SPLIT else JSplitPane.HORIZONTAL_SPLIT
    }

  init {
    orientation = vertical
  }

  private fun relayout() {
    removeAll()
    split.removeAll()
    val first = firstComponent
    val second = secondComponent
    if (first != null && second != null) {
      split.leftComponent = first
      split.rightComponent = second
      placed = false
      add(split, BorderLayout.CENTER)
    }
    else (first ?: second)?.let { add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }
}
