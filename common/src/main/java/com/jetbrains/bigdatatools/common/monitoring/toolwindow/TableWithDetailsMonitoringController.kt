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
    dataTable.selectionModel.addListSelectionListener {
      if (it.valueIsAdjusting || dataTable.isUpdating) return@addListSelectionListener
      details.selectedId = dataTable.selectedRow.takeIf { row -> row >= 0 }?.let { row -> indexToDetailId(row) }
    }
    splitter = JSplitPane(JSplitPane.VERTICAL_SPLIT, super.getComponent(), details.component).apply { resizeWeight = 0.5 }
  }

  override fun getComponent(): JComponent = splitter
}
