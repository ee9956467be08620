/*
 * An action that restarts the cluster bound to a notebook after a Yes/No confirmation. update
 * shows it only while the cluster captured at construction is running. It is enabled only when the
 * driver is connected and the file has a cluster id. The restart call itself runs on a pooled
 * thread through the execution service.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.note.executor.DbExecutionService
import com.intellij.bigdatatools.databricks.note.executor.DbFileUtils
import com.intellij.bigdatatools.databricks.note.executor.DbUtils
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages

class DatabricksClusterRestartAction(
  private val cluster: ClusterInfo,
  private val executionService: DbExecutionService)
  : DumbAwareAction(DbMessagesBundle.message("note.action.restart.cluster"), null, null) {
  /**
   * The driver and notebook file are taken from the execution service once, when the action is
   * created.
   */
  private val driver = executionService.driver
  private val notebookVirtualFile = executionService.noteFile

  override fun actionPerformed(e: AnActionEvent) {
    val res = Messages.showYesNoDialog(executionService.project,
                                       DbMessagesBundle.message("note.action.restart.cluster.dialog.desc", cluster.clusterName),
                                       DbMessagesBundle.message("note.action.confirmation.title"),
                                       Messages.getQuestionIcon())
    // Answering No or closing the dialog returns without touching the cluster.
    if (res != Messages.YES)
      return

    // The restart runs off the UI thread, and failures are shown to the user by the DbUtils helper
    // rather than thrown here.
    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      executionService.restartCluster()
    }
  }

  override fun update(e: AnActionEvent) {
    // Visibility follows the state stored in the ClusterInfo given at construction, not a fresh
    // lookup.
    e.presentation.isVisible = cluster.state.isRun
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected &&
                               DbFileUtils.getClusterId(notebookVirtualFile) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
