// Stand-in for the IDE host's icon manager: every icon is a blank placeholder of 16 x 16.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class IconManager private constructor() {
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon = BlankIcon

  object BlankIcon : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }

  companion object {
    private val instance = IconManager()

    @JvmStatic
    fun getInstance(): IconManager = instance
  }
}
