/*
 * Puts a table in a panel with Add and Remove buttons that edit its DefaultTableModel. Both
 * buttons first commit any open cell edit, so the edit lands in the right row. The Remove button
 * is enabled only while rows are selected and the table is enabled. The panel's setEnabled carries
 * its state to the table and to both buttons.
 */
package com.jetbrains.bigdatatools.common.ui

import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.DefaultTableModel

object TableUiUtils {
  /**
   * The table in a scroll pane under Add and Remove buttons: Add appends [newRow] and selects it, Remove deletes the
   * selected rows. Disabling the panel disables the table and the buttons.
   */
  fun decorateTable(table: JTable, model: DefaultTableModel, newRow: () -> Array<out Any?>): JPanel {
    val add = JButton(MessagesBundle.message("table.row.add"))
    val remove = JButton(MessagesBundle.message("table.row.remove")).apply { isEnabled = false }
    add.addActionListener {
      // Without this, an open editor could write its value into a row that has moved.
      table.cellEditor?.stopCellEditing()
      model.addRow(newRow())
      // The new row is last in the model, but a sorted view can show it elsewhere.
      val row = table.convertRowIndexToView(model.rowCount - 1)
      table.selectionModel.setSelectionInterval(row, row)
    }
    remove.addActionListener {
      table.cellEditor?.stopCellEditing()
      // The lowest selected view index, which is where the selection goes afterwards.
      val first = table.selectedRows.minOrNull() ?: return@addActionListener
      // Removing from the highest model index down keeps the earlier indexes valid. For example,
      // with model rows 1 and 3 selected, row 3 is removed first and row 1 stays in place.
      table.selectedRows.map(table::convertRowIndexToModel).sortedDescending().forEach(model::removeRow)
      // For example, with five rows and view rows 3 and 4 removed, three rows remain, so row 2 is
      // selected.
      val next = minOf(first, table.rowCount - 1)
      if (next >= 0) table.selectionModel.setSelectionInterval(next, next)
    }
    // This runs after every selection change, including the changes caused by removing rows.
    table.selectionModel.addListSelectionListener { remove.isEnabled = table.isEnabled && table.selectedRowCount > 0 }

    return object : JPanel(BorderLayout()) {
      override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        table.isEnabled = enabled
        add.isEnabled = enabled
        remove.isEnabled = enabled && table.selectedRowCount > 0
      }
    }.apply {
      add(JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)).apply { add(add); add(remove) }, BorderLayout.NORTH)
      add(JScrollPane(table).apply { preferredSize = Dimension(400, 150) }, BorderLayout.CENTER)
    }
  }
}
