/*
 * Starts the notebook's Databricks cluster after a Yes/No confirmation. It runs
 * executionService.startCluster on a pooled thread, and DbUtils handles any errors. The action
 * shows only for a stopped cluster and is enabled only while the driver is connected and the note
 * file carries a cluster id.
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

internal class DatabricksStartClusterAction(private val cluster: ClusterInfo,
                                            noteExecutor: DatabricksNoteExecutor) :
  DumbAwareAction(DbMessagesBundle.message("note.action.start.cluster")) {
  /**
   * noteExecutor is a plain constructor parameter, used only here to reach the execution service.
   * The driver and note file below are read from the service once.
   */
  private val executionService = noteExecutor.executionService
  private val driver = executionService.driver
  private val notebookVirtualFile = executionService.noteFile

  override fun actionPerformed(e: AnActionEvent) {
    val project = executionService.project
    val res = Messages.showYesNoDialog(project, DbMessagesBundle.message("note.action.start.cluster.dialog.desc", cluster.clusterName),
                                       DbMessagesBundle.message("note.action.confirmation.title"), Messages.getQuestionIcon())
    if (res != Messages.YES) return
    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      executionService.startCluster()
    }
  }

  override fun update(e: AnActionEvent) {
    // Visibility and enablement are set separately: a stopped cluster shows the action, but it
    // stays greyed out until both conditions below hold.
    e.presentation.isVisible = cluster.state.isStop
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected
                               && DbFileUtils.getClusterId(notebookVirtualFile) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
