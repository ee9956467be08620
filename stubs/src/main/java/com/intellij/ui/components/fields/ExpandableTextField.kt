// Stand-in for the IDE host's ExpandableTextField: a text field with its extensions as small buttons on the right.
package com.intellij.ui.components.fields

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Insets
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

open class ExpandableTextField : JTextField(), ExtendableTextComponent {
  private val buttons = JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)).apply { isOpaque = false }

  init {
    layout = BorderLayout()
    add(buttons, BorderLayout.EAST)
  }

  override fun addExtension(extension: ExtendableTextComponent.Extension) {
    buttons.add(JButton("...", extension.icon).apply {
      toolTipText = extension.tooltip
      margin = Insets(0, 2, 0, 2)
      addActionListener { extension.action() }
    })
    margin = Insets(0, 0, 0, buttons.preferredSize.width)
  }
}
