/*
 * Marks whether a pool dialog creates a new pool or edits one.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

enum class PoolDialogType {
  NEW,
  EDIT
}
