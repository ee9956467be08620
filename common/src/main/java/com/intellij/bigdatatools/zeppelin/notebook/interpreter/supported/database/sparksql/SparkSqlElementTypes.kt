package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.database.sparksql

/** The language id of cells this interpreter runs. */
object SparkSqlElementTypes {
  const val id = "sparksql"
}
