// Stand-in for the IDE host's IdeBorderFactory: a one-pixel line on the given SideBorder sides.
package com.intellij.ui

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.border.Border

object IdeBorderFactory {
  @JvmStatic
  fun createBorder(borders: Int): Border {
    fun side(flag: Int) = if (borders and flag != 0) 1 else 0
    return BorderFactory.createMatteBorder(side(SideBorder.TOP), side(SideBorder.LEFT), side(SideBorder.BOTTOM), side(SideBorder.RIGHT),
                                           Color.GRAY)
  }
}
