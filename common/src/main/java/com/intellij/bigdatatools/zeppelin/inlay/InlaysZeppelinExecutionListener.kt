/*
 * Keeps the latest output of a run on the cell and announces it, so the editor's panel shows it
 * under the cell.
 */
package com.intellij.bigdatatools.zeppelin.inlay

import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.CellOutputEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

/** Keeps a cell's output on the cell; the editor shows it under the cell. */
class InlaysZeppelinExecutionListener : NoteExecutionListener {
  /**
   * Clears the previous output when a run starts, so the output area is hidden until new output
   * arrives.
   */
  override fun onExecutionStarted(cell: NotebookCell) = setOutput(cell, "", false)

  /**
   * Each call replaces the cell's output rather than appending to it.
   */
  override fun onOutput(cell: NotebookCell, text: String, isError: Boolean) = setOutput(cell, text, isError)

  private fun setOutput(cell: NotebookCell, text: String, isError: Boolean) {
    cell.output = text
    cell.isError = isError
    cell.fireEvent(CellOutputEvent(cell))
  }
}
