/*
 * Holds a blank placeholder icon used for S3.
 */
package org.jetbrains.hdfsplugin.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class Icons {
  public static final Icon S3_ICON = IconManager.BlankIcon.INSTANCE;

  private Icons() {
  }
}
