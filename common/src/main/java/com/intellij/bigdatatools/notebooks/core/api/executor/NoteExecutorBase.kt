package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus

/**
 * Runs the cells of one open notebook. runCell blocks until the cell finished; its output goes to
 * the cell through [noteExecutionListeners]; a failure to present is thrown as [PresentableException].
 */
abstract class NoteExecutorBase : Disposable {
  abstract val id: String
  abstract val connectionStatus: DriverConnectionStatus
  abstract val presentableName: String
  abstract val noteExecutionListeners: List<NoteExecutionListener>
  abstract val noteExecutorToolbarActions: List<AnAction>

  abstract fun connect()
  abstract fun disconnect()
  abstract fun runCell(cell: NotebookCell)
  abstract fun stopCell(cell: NotebookCell)
  abstract fun restartInterpreter(cell: NotebookCell)

  override fun dispose() {
    disconnect()
  }
}
