/*
 * A form element contract with a layout block, an untyped current value and a visibility toggle.
 */
package com.intellij.bigdatatools.databricks.ui.common

import com.jetbrains.bigdatatools.common.ui.MigBlock

interface UiComponent {
  fun getComponent(): MigBlock

  fun getValue(): Any?

  fun setIsVisible(isVisible: Boolean)
}
