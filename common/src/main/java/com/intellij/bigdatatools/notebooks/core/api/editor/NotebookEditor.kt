package com.intellij.bigdatatools.notebooks.core.api.editor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.Notebook
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.openapi.project.Project

/** An open notebook: its file, its cells and the project it is open in. */
interface NotebookEditor {
  val project: Project
  val file: NotebookVirtualFile
  val note: Notebook

  /** Shows the cells' languages again after the interpreter markers changed. */
  fun refreshHighlight()
}
