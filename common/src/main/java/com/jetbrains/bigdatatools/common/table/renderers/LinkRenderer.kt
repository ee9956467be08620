/*
 * Paints one column's cells as underlined links. It also adds a mouse listener to the table that
 * runs onClick for clicks on that column's non-empty cells. Empty cells are painted blank and do
 * not react to clicks.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import java.awt.Color
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableColumn

/** Shows a column as links; a click on a non-empty cell calls [onClick] with its view row and column. */
class LinkRenderer : DefaultTableCellRenderer() {
  /**
   * Given view indexes; with sorting or moved columns, callers convert them to model indexes
   * themselves.
   */
  var onClick: ((Int, Int) -> Unit)? = null

  /** Shown in place of the cell's own text. */
  var replacementText: String? = null

  override fun setValue(value: Any?) {
    val text = value?.toString().orEmpty()
    foreground = Color(0x2470B3)
    // Only non-empty cells get the link text, so a blank cell never looks clickable.
    setText(if (text.isEmpty()) "" else "<html><u>${replacementText ?: text}</u></html>")
  }

  companion object {
    fun installOnColumn(table: JTable, column: TableColumn): LinkRenderer {
      val renderer = LinkRenderer()
      column.cellRenderer = renderer
      table.addMouseListener(object : MouseAdapter() {
        private fun cellAt(e: MouseEvent): Pair<Int, Int>? {
          val row = table.rowAtPoint(e.point)
          val col = table.columnAtPoint(e.point)
          // Clicks outside any cell give -1. The model index is compared so that the right column
          // still matches after the user drags columns around.
          if (row < 0 || col < 0 || table.convertColumnIndexToModel(col) != column.modelIndex) return null
          // The value is read through view indexes, the same way the renderer sees it.
          return (row to col).takeIf { table.getValueAt(row, col)?.toString().orEmpty().isNotEmpty() }
        }

        override fun mouseClicked(e: MouseEvent) {
          cellAt(e)?.let { (row, col) -> renderer.onClick?.invoke(row, col) }
        }
      })
      return renderer
    }
  }
}
