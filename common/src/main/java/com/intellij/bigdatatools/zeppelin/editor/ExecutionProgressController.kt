package com.intellij.bigdatatools.zeppelin.editor

import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellOutputEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

/** Marks a cell running while it runs, so the editor offers Stop instead of Run. */
class ExecutionProgressController : NoteExecutionListener {
  override fun onExecutionStarted(cell: NotebookCell) = setRunning(cell, true)

  override fun onExecutionFinished(cell: NotebookCell) = setRunning(cell, false)

  private fun setRunning(cell: NotebookCell, running: Boolean) {
    cell.isRunning = running
    cell.fireEvent(CellOutputEvent(cell))
  }
}
