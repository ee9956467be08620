// Stand-in for the IDE host's StatusText: the hint a component shows while it is empty.
package com.intellij.util.ui

import javax.swing.JComponent

class StatusText(private val owner: JComponent) {
  var text: String = ""
    set(value) {
      field = value
      owner.repaint()
    }
}
