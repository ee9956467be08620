package com.jetbrains.bigdatatools.common.ui

import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Container
import javax.swing.JButton
import javax.swing.JTable
import javax.swing.table.DefaultTableModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class TableUiUtilsTest {
  private val model = DefaultTableModel(arrayOf("key", "value"), 0)
  private val table = JTable(model)
  private val panel = TableUiUtils.decorateTable(table, model) { arrayOf("", "") }

  private fun button(key: String): JButton {
    fun find(c: Container): JButton? =
      c.components.firstNotNullOfOrNull { (it as? JButton)?.takeIf { b -> b.text == MessagesBundle.message(key) } ?: (it as? Container)?.let(::find) }
    return find(panel)!!
  }

  @Test
  fun addAppendsAndSelectsRemoveDeletesSelection() {
    button("table.row.add").doClick(0)
    model.setValueAt("a", 0, 0)
    button("table.row.add").doClick(0)
    assertEquals(2, model.rowCount)
    assertEquals(1, table.selectedRow)

    button("table.row.remove").doClick(0)
    assertEquals(listOf("a"), (0 until model.rowCount).map { model.getValueAt(it, 0) })
    assertEquals(0, table.selectedRow)

    button("table.row.remove").doClick(0)
    assertEquals(0, model.rowCount)
    assertFalse(button("table.row.remove").isEnabled)
  }

  @Test
  fun disabledPanelDisablesTableAndButtons() {
    panel.isEnabled = false
    assertFalse(table.isEnabled)
    assertFalse(button("table.row.add").isEnabled)
  }
}
