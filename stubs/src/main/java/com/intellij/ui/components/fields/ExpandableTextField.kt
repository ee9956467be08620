// Stand-in for the IDE host's ExpandableTextField: a text field with its extensions as small buttons on the right.
package com.intellij.ui.components.fields

import java.awt.Cursor
import java.awt.FlowLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * There is no expand button or multi-line popup here, unlike the IDE host's field, which adds one
 * by default.
 */
open class ExpandableTextField : JTextField(), ExtendableTextComponent {
  private val buttons = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply { isOpaque = false }

  init {
    add(buttons)
  }

  override fun doLayout() {
    val size = buttons.preferredSize
    buttons.setBounds(width - size.width - 2, (height - size.height) / 2, size.width, size.height)
  }

  override fun addExtension(extension: ExtendableTextComponent.Extension) {
    buttons.add(JButton("...", extension.icon).apply {
      toolTipText = extension.tooltip
      border = BorderFactory.createEmptyBorder(0, 4, 0, 4)
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      addActionListener { extension.action() }
    })
    margin = Insets(0, 0, 0, buttons.preferredSize.width)
  }
}
