// Stand-in for the IDE host's IntegerField: a text field holding a whole number (0 when the text is not one).
package com.intellij.ui.components.fields

import javax.swing.JTextField

open class IntegerField : JTextField(8) {
  var value: Int
    get() = text.trim().toIntOrNull() ?: 0
    set(value) {
      text = value.toString()
    }
}
