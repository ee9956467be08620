/*
 * Shows the Databricks note settings dialog for the notebook editor the action was built with.
 * update always marks the action invisible, and BGT lets that update run off the UI thread.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.ui.dialog.note.DatabricksNoteSettingsDialog
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DatabricksOpenNoteSettingsAction(private val noteEditor: NotebookEditor) : DumbAwareAction(DbMessagesBundle.message("note.action.open.settings"), null, AllIcons.General.Settings) {
  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // A new dialog is built on each invocation, so no state carries over between openings.
    DatabricksNoteSettingsDialog(noteEditor).show()
  }

}
