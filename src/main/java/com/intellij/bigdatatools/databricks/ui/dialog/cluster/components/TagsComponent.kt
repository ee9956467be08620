/*
 * Shows an editable key/value table seeded from a map and wrapped by the shared table decorator,
 * and value reads the rows back into a map.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster.components

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

class TagsComponent(default: Map<String, String>) {
  private val tagsTable = JBTable()
  private val tagsModel = DefaultTableModel().apply {
    // Both columns come from one map, so the keys and values line up row by row.
    addColumn(DbMessagesBundle.message("dialog.cluster.tags.key"), default.keys.toTypedArray())
    addColumn(DbMessagesBundle.message("dialog.cluster.tags.value"), default.values.toTypedArray())
  }

  init {
    tagsTable.model = tagsModel
  }

  private val decoratedTags: JPanel = TableUiUtils.decorateTable(tagsTable, tagsModel) { arrayOf("", "") }

  val component: JPanel get() = decoratedTags
  /**
   * Rows with both cells blank are dropped, and when a key repeats, the lower row wins.
   */
  val value: Map<String, String> get() =
    (0.until(tagsModel.rowCount)).map { i -> Pair(tagsModel.getValueAt(i, 0) as String, tagsModel.getValueAt(i, 1) as String) }
      .filter { !(it.first.isBlank() && it.second.isBlank()) }
      .toMap()
}
