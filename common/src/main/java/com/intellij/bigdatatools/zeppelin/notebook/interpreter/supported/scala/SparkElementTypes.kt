package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.scala

/** The language id of cells this interpreter runs. */
object SparkElementTypes {
  const val id = "scala"
}
