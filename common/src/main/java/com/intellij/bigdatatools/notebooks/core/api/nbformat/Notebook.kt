/*
 * A note seen only as its ordered list of cells.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

interface Notebook {
  val cells: List<NotebookCell>
}
