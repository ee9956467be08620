package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/** A table of the details of the object whose id is [selectedId]; [getDataModel] reads that id. */
abstract class DetailsTableMonitoringController<T : RemoteInfo, ID : Any> : AbstractTableController<T>() {
  var selectedId: ID? = null
    set(value) {
      if (field == value) return
      field = value
      dataTable.setObjectModel(getDataModel())
    }
}
