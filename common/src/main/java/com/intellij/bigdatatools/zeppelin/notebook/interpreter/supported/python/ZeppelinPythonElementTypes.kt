package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

/** The language id of cells this interpreter runs. */
object ZeppelinPythonElementTypes {
  const val id = "python"
}
