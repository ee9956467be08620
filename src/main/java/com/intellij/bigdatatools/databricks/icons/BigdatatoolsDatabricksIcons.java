/*
 * Holds the Databricks icons. All four fields share the same blank icon instance, so they look
 * alike.
 */
package com.intellij.bigdatatools.databricks.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icons of the Databricks part; blank placeholders. */
public final class BigdatatoolsDatabricksIcons {
  public static final Icon Databricks = IconManager.BlankIcon.INSTANCE;
  public static final Icon Python = IconManager.BlankIcon.INSTANCE;
  public static final Icon Maven = IconManager.BlankIcon.INSTANCE;
  public static final Icon RPackages = IconManager.BlankIcon.INSTANCE;

  /**
   * Private so the class is never instantiated; only its static fields are used.
   */
  private BigdatatoolsDatabricksIcons() {
  }
}
