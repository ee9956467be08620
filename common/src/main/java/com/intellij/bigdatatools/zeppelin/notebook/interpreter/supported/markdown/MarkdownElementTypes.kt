package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown

/** The language id of cells this interpreter runs. */
object MarkdownElementTypes {
  const val id = "markdown"
}
