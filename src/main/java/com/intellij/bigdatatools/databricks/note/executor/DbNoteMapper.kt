package com.intellij.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.bigdatatools.zeppelin.file.NotebookFileUtil

/**
 * The note's default language: the one set on the note, else the one its source text is written
 * in (`//` Scala, `--` SQL, `#` Python), else none.
 */
object DbNoteMapper {
  private const val LANGUAGE_KEY = "dbNoteLanguage"

  /** The line comment of each language; the first language of a comment is the one it tells. */
  private val COMMENTS = mapOf(DbNoteLanguage.SCALA to "//", DbNoteLanguage.SQL to "--", DbNoteLanguage.PYTHON to "#", DbNoteLanguage.R to "#")

  fun getDbDefaultLanguage(note: BasicNotebookImpl): DbNoteLanguage? =
    note.getMetadata(LANGUAGE_KEY)?.let { name -> DbNoteLanguage.entries.firstOrNull { it.name == name } }
    ?: note.getMetadata(NotebookFileUtil.COMMENT_KEY)?.let { comment -> COMMENTS.entries.firstOrNull { it.value == comment }?.key }

  /** Also sets the line comment the note is saved with, the one of [language]. */
  fun setDbDefaultLanguage(note: BasicNotebookImpl, language: DbNoteLanguage) = note.performModification {
    note.setMetadata(LANGUAGE_KEY, language.name)
    note.setMetadata(NotebookFileUtil.COMMENT_KEY, COMMENTS.getValue(language))
  }
}
