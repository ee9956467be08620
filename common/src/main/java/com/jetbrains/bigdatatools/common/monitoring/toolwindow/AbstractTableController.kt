/*
 * In init, builds a DataTable over the subclass's data model, columns and column settings, and
 * registers it for disposal with this controller. It wraps the table in a panel, with a toolbar on
 * top when there are actions. Row selections reach saveSelectedItem, except those made while the
 * table replaces its rows. dataTable and panel are lateinit, so columnModel, selectedItem and
 * getComponent throw until init has run.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.LocalizedField
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.table.TableColumnModel

/**
 * A table of a data model with a toolbar of [getAdditionalActions] above it. Subclasses call
 * [init] once their fields are set.
 */
abstract class AbstractTableController<T : RemoteInfo> : ComponentController {
  lateinit var dataTable: DataTable<T>
    private set

  private lateinit var panel: JPanel

  val columnModel: TableColumnModel
    get() = dataTable.columnModel

  val selectedItem: T?
    get() = dataTable.getDataAt(dataTable.selectedRow)

  abstract fun getDataModel(): ObjectDataModel<T>?
  abstract fun getRenderableColumns(): List<LocalizedField<T>>
  abstract fun getColumnSettings(): ColumnVisibilitySettings

  /** Whether the user may choose the columns; no table here offers it. */
  open fun showColumnFilter(): Boolean = false

  open fun getAdditionalActions(): List<AnAction> = emptyList()

  /**
   * Runs after the table is built, before the selection listener and the panel are added.
   */
  open fun customTableInit(table: DataTable<T>) {}

  /** Called when the user selects a row. */
  open fun saveSelectedItem() {}

  protected open fun init() {
    dataTable = DataTable(getDataModel(), getRenderableColumns(), getColumnSettings())
    Disposer.register(this, dataTable)
    customTableInit(dataTable)
    dataTable.selectionModel.addListSelectionListener {
      // Skipping valueIsAdjusting events lets a drag produce one call, not one per intermediate
      // row.
      if (!it.valueIsAdjusting && !dataTable.isUpdating) saveSelectedItem()
    }
    panel = JPanel(BorderLayout())
    val actions = getAdditionalActions()
    if (actions.isNotEmpty()) {
      val toolbar = ActionManager.getInstance().createActionToolbar("BdtMonitoringToolbar", DefaultActionGroup(actions), true)
      // Lets the toolbar's actions take their data context from the table.
      toolbar.setTargetComponent(dataTable)
      panel.add(toolbar.component, BorderLayout.NORTH)
    }
    panel.add(JBScrollPane(dataTable), BorderLayout.CENTER)
  }

  override fun getComponent(): JComponent = panel

  override fun dispose() {}
}
