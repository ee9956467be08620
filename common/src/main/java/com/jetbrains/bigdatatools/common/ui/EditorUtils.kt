package com.jetbrains.bigdatatools.common.ui

import com.intellij.ui.EditorCustomization

object EditorUtils {
  /** Long lines wrap instead of scrolling sideways. */
  val viewerEditorCustomizations: List<EditorCustomization> = listOf(EditorCustomization { it.textArea.lineWrap = true })
}
