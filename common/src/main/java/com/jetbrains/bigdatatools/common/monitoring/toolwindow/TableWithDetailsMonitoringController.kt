package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import javax.swing.JComponent
import javax.swing.JSplitPane

/** A master table above a details table, which shows the details of the selected row. */
abstract class TableWithDetailsMonitoringController<T : RemoteInfo, ID : Any> : AbstractTableController<T>() {
  private lateinit var splitter: JSplitPane

  abstract fun getDetailsController(): DetailsTableMonitoringController<*, ID>

  /** The id of the details of a view row. */
  abstract fun indexToDetailId(row: Int): ID

  override fun init() {
    super.init()
    val details = getDetailsController()
    Disposer.register(this, details)
    val showSelected = { details.selectedId = dataTable.selectedRow.takeIf { it >= 0 }?.let { indexToDetailId(it) } }
    dataTable.selectionModel.addListSelectionListener { if (!it.valueIsAdjusting && !dataTable.isUpdating) showSelected() }
    // Runs after the table's own update, so the details also follow a selected row that vanished.
    getDataModel()?.let { model ->
      model.addListener(showSelected)
      Disposer.register(this) { model.removeListener(showSelected) }
    }
    splitter = JSplitPane(JSplitPane.VERTICAL_SPLIT, super.getComponent(), details.component).apply { resizeWeight = 0.5 }
  }

  override fun getComponent(): JComponent = splitter
}
