/*
 * Shows a combo of notebook languages and writes the chosen language into the notebook only when
 * OK is pressed. The combo starts at the language stored in the notebook, or SCALA if none is
 * stored.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.note

import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.note.executor.DbNoteMapper
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.impl.nbformat.BasicNotebookImpl
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** The notebook's default language, the language of its cells without a `%name` line. */
class DatabricksNoteSettingsDialog(noteEditor: NotebookEditor) : DialogWrapper(noteEditor.project, true) {
  /**
   * The cast throws ClassCastException if the editor holds another notebook implementation.
   */
  private val note = noteEditor.note as BasicNotebookImpl
  private val language = ComboBox(DbNoteLanguage.entries.toTypedArray()).apply {
    selectedItem = DbNoteMapper.getDbDefaultLanguage(note) ?: DbNoteLanguage.SCALA
  }

  init {
    title = DbMessagesBundle.message("note.action.open.settings")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(JLabel(DbMessagesBundle.message("note.settings.default.language")))
    add(language)
  }

  /**
   * The language is written before super.doOKAction closes the dialog; Cancel writes nothing.
   */
  override fun doOKAction() {
    (language.selectedItem as? DbNoteLanguage)?.let { DbNoteMapper.setDbDefaultLanguage(note, it) }
    super.doOKAction()
  }
}
