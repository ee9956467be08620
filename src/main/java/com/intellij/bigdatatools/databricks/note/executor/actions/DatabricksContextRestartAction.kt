/*
 * An action that restarts the execution context on a notebook's cluster after a Yes/No
 * confirmation, without restarting the cluster itself. update shows it only while the cluster
 * passed in is running. It is enabled only when the driver is connected and the file has a cluster
 * id. The restart runs on a pooled thread through the execution service.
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

class DatabricksContextRestartAction(private val cluster: ClusterInfo, private val executionService: DbExecutionService)
  : DumbAwareAction(DbMessagesBundle.message("note.action.restart.context"), null, null) {
  /**
   * The driver and notebook file are read once from the execution service when the action is
   * constructed.
   */
  private val driver = executionService.driver
  private val notebookVirtualFile = executionService.noteFile

  override fun actionPerformed(e: AnActionEvent) {
    // Any answer other than Yes cancels.
    val res = Messages.showYesNoDialog(executionService.project,
                                       DbMessagesBundle.message("note.action.restart.context.dialog.desc"),
                                       DbMessagesBundle.message("note.action.confirmation.title"),
                                       Messages.getQuestionIcon())
    if (res != Messages.YES)
      return

    // restartContext runs off the UI thread, and the DbUtils helper reports any failure to the
    // user.
    DbUtils.onPooledThreadWithErrorMessageHandle(executionService.project) {
      executionService.restartContext()
    }
  }

  override fun update(e: AnActionEvent) {
    // The running check uses the ClusterInfo snapshot passed in, so it reflects the state at the
    // moment this action was built.
    e.presentation.isVisible = cluster.state.isRun
    e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected &&
                               DbFileUtils.getClusterId(notebookVirtualFile) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
