/*
 * Builds a labelled, editable name/value table for a job dialog and reads it back as a map.
 * getComponent attaches the decorated table panel to a MigBlock, and setIsVisible shows or hides
 * that block as a whole.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.common.components

import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel
import net.miginfocom.layout.CC
import org.jetbrains.annotations.Nls

class NoteParamsComponent(panel: MigPanel, @Nls label: String, defaultValue: Map<String, String>?) : UiComponent {
  private val paramsTableModel = DefaultTableModel().apply {
    addColumn(DbMessagesBundle.message("job.configuration.note.property.name"))
    addColumn(DbMessagesBundle.message("job.configuration.note.property.value"))
    // A null default leaves the table empty, and each entry becomes one row.
    defaultValue?.forEach {
      addRow(arrayOf(it.key, it.value))
    }
  }

  private val paramsTable = JBTable(paramsTableModel).apply {
    // A fixed column order keeps view column 0 as the name when getValue reads through the table.
    tableHeader.isReorderingAllowed = false
  }

  private val paramsPanel = JPanel(BorderLayout()).apply {
    border = BorderFactory.createEmptyBorder(10, 0, 0, 0)
    add(JLabel(label), BorderLayout.NORTH)
    // New rows start as two empty strings.
    add(TableUiUtils.decorateTable(paramsTable, paramsTableModel) { arrayOf("", "") }, BorderLayout.CENTER)
  }

  private val block = MigBlock(panel)

  override fun getComponent(): MigBlock {
    block.add(paramsPanel, CC().span().grow().push())
    return block
  }

  /**
   * Blank rows are skipped, and a repeated name keeps the value from its last row.
   */
  override fun getValue(): Map<String, String> =
    (0.until(paramsTableModel.rowCount)).map { i -> Pair(paramsTable.getValueAt(i, 0) as String, paramsTable.getValueAt(i, 1) as String) }
      .filter { !(it.first.isBlank() && it.second.isBlank()) }
      .toMap()

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }
}
