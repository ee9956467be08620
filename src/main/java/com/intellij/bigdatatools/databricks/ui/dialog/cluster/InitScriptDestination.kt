/*
 * A plain enum of the two init script destination kinds.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

enum class InitScriptDestination {
  DBFS, ABFSS
}
