/*
 * Offers a confirmed way to detach a Databricks notebook from its cluster. On confirmation the
 * work moves to a pooled thread, where an empty cluster id is written to the note file and the
 * executor is told through onClusterSelect. The action is enabled only while the driver is
 * connected and the file has a cluster id.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.note.executor.DbFileUtils
import com.intellij.bigdatatools.databricks.note.executor.DbUtils
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages

internal class DatabricksDetachClusterAction(private val cluster: ClusterInfo,
                                             private val noteExecutor: DatabricksNoteExecutor) :
  DumbAwareAction(DbMessagesBundle.message("note.action.detach.cluster")) {
  /**
   * Read once when the action is built; the project, driver and note file all come from this
   * service.
   */
  private val executionService = noteExecutor.executionService
  private val driver = executionService.driver
  private val notebookVirtualFile = executionService.noteFile

  override fun actionPerformed(e: AnActionEvent) {
    val project = executionService.project
    val res = Messages.showYesNoDialog(project,
                                       DbMessagesBundle.message("note.action.detach.cluster.dialog.desc", cluster.clusterName),
                                       DbMessagesBundle.message("note.action.confirmation.title"), Messages.getQuestionIcon())
    // Any answer other than Yes, including closing the dialog, leaves the file untouched.
    if (res != Messages.YES) return
    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      // Written before onClusterSelect is called, so the executor is notified only after the file
      // has changed.
      DbFileUtils.setClusterId(executionService.noteFile, "")
      noteExecutor.onClusterSelect()
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected
                               && DbFileUtils.getClusterId(notebookVirtualFile) != null

  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
