package com.jetbrains.bigdatatools.common.ui

import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import java.awt.Component
import java.awt.Font
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import org.jetbrains.annotations.Nls

/**
 * Rows of a MiG grid: a label column and a field column; blocks and titles span the whole width.
 */
interface MigRows {
  fun place(component: Component, constraints: CC?)

  fun row(@Nls label: String, component: Component) {
    place(JLabel(label), null)
    place(component, UiUtil.pushXGrowX.wrap())
  }

  /** A row whose field keeps its preferred width. */
  fun shortRow(@Nls label: String, component: Component) {
    place(JLabel(label), null)
    place(component, CC().wrap())
  }

  fun block(component: Component) = place(component, CC().spanX().grow().push().wrap())

  fun title(@Nls text: String) {
    place(JLabel(text).apply { font = font.deriveFont(Font.BOLD) }, CC().spanX().split(2).gapTop("10"))
    place(JSeparator(), CC().growX().pushX().wrap())
  }
}

/** A panel laid out by MiGLayout; hidden components take no room. */
open class MigPanel(layout: MigLayout = MigLayout(LC().fillX().hideMode(3))) : JPanel(layout), MigRows {
  override fun place(component: Component, constraints: CC?) = add(component, constraints)

  fun row(field: WrappedComponent<*>) = row(field.label, field.component)
}
