package com.intellij.bigdatatools.notebooks.core.api.nbformat

import com.intellij.bigdatatools.notebooks.core.api.executor.NoteExecutionListener
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl

/** One cell: its text (a first line `%name` names its interpreter) and its last output. */
class NotebookCell(@Volatile var text: String) {
  @Volatile var output: String = ""
  @Volatile var isError: Boolean = false
  @Volatile var isRunning: Boolean = false
  var notebook: BasicNotebookImpl? = null
    internal set

  /** The interpreter named on the first line (`%sql` gives "sql"), or "" for the note's default. */
  val marker: String
    get() = text.trimStart().takeIf { it.startsWith("%") }?.substringBefore('\n')?.drop(1)?.trim() ?: ""

  /** The text without the marker line. */
  val code: String
    get() = if (marker.isEmpty()) text else text.trimStart().substringAfter('\n', "")

  val executionListeners: List<NoteExecutionListener>
    get() = notebook?.executionListeners ?: emptyList()

  fun fireEvent(event: NotebookEvent) {
    notebook?.fireEvent(event)
  }
}
