// Stand-in for the IDE host's ExtendableTextComponent: a text field that takes clickable extensions.
package com.intellij.ui.components.fields

import javax.swing.Icon

interface ExtendableTextComponent {
  fun addExtension(extension: Extension)

  class Extension(val icon: Icon, val tooltip: String?, val action: () -> Unit) {
    companion object {
      @JvmStatic
      fun create(icon: Icon, hoverIcon: Icon, tooltip: String?, action: () -> Unit) = Extension(icon, tooltip, action)
    }
  }
}
