// Stand-in for the IDE host's TextFieldWithBrowseButton: a text field with a "..." button running the browse action.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

open class TextFieldWithBrowseButton(browseActionListener: ActionListener? = null) : JPanel(BorderLayout()) {
  val textField = JTextField()
  val button = JButton("...")

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
    browseActionListener?.let { button.addActionListener(it) }
  }
}
