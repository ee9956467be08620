// Stand-in for the IDE host's SideBorder: the side flags taken by IdeBorderFactory.
package com.intellij.ui

object SideBorder {
  const val LEFT = 1
  const val TOP = 2
  const val RIGHT = 4
  const val BOTTOM = 8
}
