package com.jetbrains.bigdatatools.common.table.renderers

import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableColumn

/** Shows the first line of a long text; the whole text shows as the cell's tooltip. */
class PreviewableTextRenderer : DefaultTableCellRenderer() {
  override fun setValue(value: Any?) {
    val text = value?.toString().orEmpty()
    setText(text.lineSequence().firstOrNull().orEmpty())
    toolTipText = text.takeIf { it.isNotBlank() }?.let {
      "<html>" + it.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>"
    }
  }

  companion object {
    fun installOnColumn(table: JTable, column: TableColumn): PreviewableTextRenderer =
      PreviewableTextRenderer().also { column.cellRenderer = it }
  }
}
