package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell

/** Hears how the run of a cell goes; the cell's notebook hands each event to its listeners. */
interface NoteExecutionListener {
  fun onExecutionStarted(cell: NotebookCell) {}
  fun onOutput(cell: NotebookCell, text: String, isError: Boolean) {}
  fun onExecutionFinished(cell: NotebookCell) {}
}
