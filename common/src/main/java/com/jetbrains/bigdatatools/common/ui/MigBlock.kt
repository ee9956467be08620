package com.jetbrains.bigdatatools.common.ui

import net.miginfocom.layout.CC
import java.awt.Component

/**
 * A group of rows laid straight into [panel]'s grid (so the columns line up), shown or hidden together.
 */
class MigBlock(private val panel: MigPanel) : MigRows {
  private val components = mutableListOf<Component>()

  var isVisible: Boolean = true
    set(value) {
      field = value
      components.forEach { it.isVisible = value }
      panel.revalidate()
      panel.repaint()
    }

  fun add(component: Component, constraints: CC? = null) = place(component, constraints)

  override fun place(component: Component, constraints: CC?) {
    components += component
    component.isVisible = isVisible
    panel.add(component, constraints)
  }
}
