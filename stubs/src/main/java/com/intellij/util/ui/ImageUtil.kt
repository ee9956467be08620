// Stand-in for the IDE host's ImageUtil: creates a plain BufferedImage.
package com.intellij.util.ui

import java.awt.image.BufferedImage

object ImageUtil {
  @JvmStatic
  fun createImage(width: Int, height: Int, type: Int): BufferedImage = BufferedImage(width, height, type)
}
