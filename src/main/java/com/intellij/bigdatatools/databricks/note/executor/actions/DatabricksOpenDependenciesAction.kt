/*
 * Opens the dependency settings dialog for a Databricks notebook's executor. If the executor has
 * no dependency manager, it warns instead that a cluster must be selected. update always marks the
 * action invisible.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.zeppelin.dependency.ui.DependencySettingsDialog
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages

class DatabricksOpenDependenciesAction(private val noteExecutor: DatabricksNoteExecutor) :
  DumbAwareAction(ZepMessagesBundle.message("action.show.dependencies"), null, AllIcons.Actions.ModuleDirectory) {

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Read once into a local so that the null check and the dialog call see the same value.
    val manager = noteExecutor.dependencyManager
    if (manager != null) {
      DependencySettingsDialog.showDialog(manager, noteExecutor.noteEditor.project)
    }
    else {
      Messages.showWarningDialog(noteExecutor.noteEditor.project, DbMessagesBundle.message("dialog.message.please.select.cluster"),
                                 ZepMessagesBundle.message("dependency.settings.title"))
    }
  }

}
