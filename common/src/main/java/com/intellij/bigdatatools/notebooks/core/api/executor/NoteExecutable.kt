package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor

/** A driver that can run the cells of a notebook opened from it. */
interface NoteExecutable {
  fun createExecutor(noteEditor: NotebookEditor): NoteExecutorBase
}
