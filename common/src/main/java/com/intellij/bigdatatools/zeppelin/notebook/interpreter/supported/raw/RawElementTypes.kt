package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw

/** The language id of cells this interpreter runs. */
object RawElementTypes {
  const val id = "raw"
}
