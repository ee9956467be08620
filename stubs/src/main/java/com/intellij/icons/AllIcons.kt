// Stand-in for the IDE host's icon set: every icon is the blank placeholder.
package com.intellij.icons

import com.intellij.ui.IconManager
import javax.swing.Icon

object AllIcons {
  private val blank: Icon = IconManager.BlankIcon

  object Actions {
    /** A blank of its own, which popup menus show as a check mark. */
    @JvmField val Checked: Icon = object : Icon by blank {}
    @JvmField val Edit = blank
    @JvmField val Execute = blank
    @JvmField val MenuSaveall = blank
    @JvmField val ModuleDirectory = blank
    @JvmField val Restart = blank
    @JvmField val Suspend = blank
  }

  object FileTypes {
    @JvmField val Custom = blank
  }

  object General {
    @JvmField val Add = blank
    @JvmField val InlineAdd = blank
    @JvmField val InlineAddHover = blank
    @JvmField val Remove = blank
    @JvmField val Settings = blank
  }
}
