/*
 * Loads the shared big-data icon once, through the platform's icon manager.
 */
package com.jetbrains.bigdatatools.common

import com.intellij.ui.IconManager
import javax.swing.Icon

object BigdatatoolsCoreIcons {
  /**
   * Exposed as a static field for Java callers.
   */
  @JvmField
  val BigData: Icon = IconManager.getInstance().loadRasterizedIcon("icons/bigData.svg", BigdatatoolsCoreIcons::class.java.classLoader, 0, 2)
}
