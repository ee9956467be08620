package com.jetbrains.bigdatatools.common.settings.defaultui

import net.miginfocom.layout.CC

/** MiGLayout constraints used across forms; each read gives a fresh constraint. */
object UiUtil {
  val wrap: CC get() = CC().wrap()
  val spanXWrap: CC get() = CC().spanX().wrap()
  /** A field that fills the rest of its row, at least as wide as the fields of MigRows.row. */
  val pushXGrowX: CC get() = CC().pushX().growX().minWidth("250")
  val gapLeft: CC get() = CC().gapLeft("10")
}
