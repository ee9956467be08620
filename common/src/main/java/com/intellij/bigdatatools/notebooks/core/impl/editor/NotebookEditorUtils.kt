/*
 * Forwards to the editor's own refreshHighlight, for callers that prefer a static-style helper.
 */
package com.intellij.bigdatatools.notebooks.core.impl.editor

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor

object NotebookEditorUtils {
  fun refreshHighlight(editor: NotebookEditor) = editor.refreshHighlight()
}
