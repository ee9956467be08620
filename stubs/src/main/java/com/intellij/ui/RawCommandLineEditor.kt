// Stand-in for the IDE host's RawCommandLineEditor: a one-line field for command-line parameters.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JTextField

open class RawCommandLineEditor : JPanel(BorderLayout()) {
  private val textField = JTextField()

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField, BorderLayout.CENTER)
  }
}
