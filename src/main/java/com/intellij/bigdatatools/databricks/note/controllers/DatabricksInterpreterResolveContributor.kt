/*
 * Keeps the marker resolver's map from cell interpreter prefixes to language ids, registered under
 * one configId, in step with the note's default language. On construction it attaches a listener
 * to the note and pushes the map once. After that, each NoteChangeEvent whose changed fields
 * include "dbNoteLanguage" pushes it again. Highlighting in the editor is refreshed only when the
 * resolver reports a change. Disposal detaches the listener and clears the interpreters stored for
 * configId, and updates are serialized on this object.
 */
package com.intellij.bigdatatools.databricks.note.controllers

import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.note.executor.DbNoteMapper
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NoteChangeEvent
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookChangeListener
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookEvent
import com.intellij.bigdatatools.notebooks.core.impl.editor.NotebookEditorUtils
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.database.sparksql.SparkSqlElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown.MarkdownElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python.ZeppelinPythonElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.raw.RawElementTypes
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.scala.SparkElementTypes
import com.intellij.openapi.Disposable

class DatabricksInterpreterResolveContributor(private val configId: String,
                                              private val noteEditor: NotebookEditor) : Disposable {
  /**
   * Throws ClassCastException if the editor's note is not a BasicNotebookImpl.
   */
  val note = noteEditor.note as BasicNotebookImpl

  private val noteListener = object : NotebookChangeListener {
    override fun onEvent(notebookEvent: NotebookEvent) {
      if (notebookEvent is NoteChangeEvent) {
        // Every other event or changed field is ignored, so markers change only when the default
        // language does.
        if (notebookEvent.changedFields.contains("dbNoteLanguage")) {
          updateMarkers()
          return
        }
      }
    }
  }

  init {
    note.addNotebookChangeListener(noteListener)
    // Pushes the map once now, so markers exist before any change event arrives.
    updateMarkers()
  }

  override fun dispose() {
    note.removeNotebookChangeListener(noteListener)
    ZeppelinMarkerResolver.clearInterpreters(configId, null)
  }

  private fun updateMarkers() {
    synchronized(this) {
      // A note with no stored language resolves as SCALA.
      val defaultLanguage = DbNoteMapper.getDbDefaultLanguage(note) ?: DbNoteLanguage.SCALA
      // The empty key stands for cells without an explicit prefix and follows the default
      // language; for example, default PYTHON maps "" to ZeppelinPythonElementTypes.id while
      // "scala" still maps to SparkElementTypes.id.
      val interpreterToLanguage = mapOf(
        "" to dbLanguageToResolveLanguageId(defaultLanguage),
        "scala" to SparkElementTypes.id,
        "python" to ZeppelinPythonElementTypes.id,
        "sql" to SparkSqlElementTypes.id,
        "md" to MarkdownElementTypes.id
      )
      // Skipping the refresh when nothing changed avoids re-highlighting the editor on every
      // language event.
      val isChanged = ZeppelinMarkerResolver.addExistedInterpreters(interpreterToLanguage, configId, null)
      if (isChanged) {
        NotebookEditorUtils.refreshHighlight(noteEditor)
      }
    }
  }

  /**
   * Any DbNoteLanguage value other than SCALA, PYTHON or SQL resolves as raw text.
   */
  private fun dbLanguageToResolveLanguageId(dbLanguage: DbNoteLanguage): String {
    return when (dbLanguage) {
      DbNoteLanguage.SCALA -> SparkElementTypes.id
      DbNoteLanguage.PYTHON -> ZeppelinPythonElementTypes.id
      DbNoteLanguage.SQL -> SparkSqlElementTypes.id
      else -> RawElementTypes.id
    }
  }
}
