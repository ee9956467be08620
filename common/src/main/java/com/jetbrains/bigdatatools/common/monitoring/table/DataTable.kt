/*
 * Mirrors an ObjectDataModel's entries into a single-selection Swing table whose columns are fixed
 * at construction. A listener on the current model calls update after each data change. update
 * swaps in the entries, fires a full data change and reselects the row whose key equals the
 * previously selected one. setObjectModel moves that listener from the old model to the new one,
 * and dispose removes it.
 */
package com.jetbrains.bigdatatools.common.monitoring.table

import com.intellij.openapi.Disposable
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.table.renderers.DurationRenderer
import com.jetbrains.bigdatatools.common.table.renderers.DurationRendering
import com.jetbrains.bigdatatools.common.table.renderers.NoRendering
import javax.swing.ListSelectionModel
import javax.swing.table.AbstractTableModel

/**
 * Shows the rows of an [ObjectDataModel]: the columns named by the settings, in their order, but
 * no [NoRendering] one. The selected row is kept (by the model's key) when the data changes.
 */
class DataTable<T : Any>(objectModel: ObjectDataModel<T>?,
                         fields: List<LocalizedField<T>>,
                         settings: ColumnVisibilitySettings) : JBTable(), Disposable {
  /**
   * Names without a matching field are dropped, so a column index points into this filtered list,
   * not into the settings.
   */
  private val columns = settings.visibleColumns
    .mapNotNull { name -> fields.find { it.name == name } }
    .filter { field -> field.property.annotations.none { it is NoRendering } }

  private var rows: List<T> = emptyList()
  private var objectModel: ObjectDataModel<T>? = null
  /**
   * The lambda is held in a field so that the same instance can be removed later.
   */
  private val listener: () -> Unit = { update() }

  /** True while the rows are replaced: selection events of that time are not the user's. */
  var isUpdating = false
    private set

  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount() = rows.size
    override fun getColumnCount() = columns.size
    override fun getColumnName(column: Int) = columns[column].title
    override fun getValueAt(row: Int, column: Int): Any? = columns[column].property.get(rows[row])
  }

  init {
    model = tableModel
    selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
    columns.forEachIndexed { i, field ->
      if (field.property.annotations.any { it is DurationRendering }) columnModel.getColumn(i).cellRenderer = DurationRenderer()
    }
    setObjectModel(objectModel)
  }

  fun getDataAt(row: Int): T? = rows.getOrNull(row)

  /** Shows another model (or none). */
  fun setObjectModel(newModel: ObjectDataModel<T>?) {
    objectModel?.removeListener(listener)
    objectModel = newModel
    newModel?.addListener(listener)
    clearSelection()
    update()
  }

  private fun update() {
    val key = objectModel?.key
    // This is read before rows is replaced, because selectedRow indexes the old rows; -1 gives
    // null through getOrNull.
    val selectedKey = getDataAt(selectedRow)?.let { key?.invoke(it) }
    isUpdating = true
    try {
      rows = objectModel?.entries ?: emptyList()
      tableModel.fireTableDataChanged()
      // If no row has the old key, no selection is set here; when keys repeat, the first match
      // wins.
      val index = if (selectedKey == null) -1 else rows.indexOfFirst { key?.invoke(it) == selectedKey }
      if (index >= 0) setRowSelectionInterval(index, index)
    }
    finally {
      isUpdating = false
    }
  }

  override fun dispose() {
    objectModel?.removeListener(listener)
  }
}
