package com.intellij.bigdatatools.notebooks.core.api.nbformat

interface NotebookEvent

/** Fields of the note's metadata changed, named as they are stored. */
class NoteChangeEvent(val changedFields: Set<String>) : NotebookEvent

/** The cell's output changed. */
class CellOutputEvent(val cell: NotebookCell) : NotebookEvent

fun interface NotebookChangeListener {
  fun onEvent(notebookEvent: NotebookEvent)
}
