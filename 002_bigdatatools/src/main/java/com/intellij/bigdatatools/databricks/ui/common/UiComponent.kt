package com.intellij.bigdatatools.databricks.ui.common

import com.jetbrains.bigdatatools.common.ui.MigBlock

/**
 * A form element exposing its layout block and current value.
 */
interface UiComponent {
  val component: MigBlock

  /**
   * Nullable.
   */
  val value: Any?

  fun setIsVisible(isVisible: Boolean)
}
