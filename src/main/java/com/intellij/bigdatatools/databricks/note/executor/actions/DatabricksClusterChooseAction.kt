/*
 * A combo box action that shows which cluster a notebook file is bound to and opens a popup to
 * manage, switch or create clusters. update labels the button with the bound cluster's name and
 * state, or a placeholder, and disables it while the driver is disconnected. The popup lists
 * management actions for the bound cluster first, then one entry per known cluster with a check on
 * the bound one, then the create entry. Choosing a cluster writes its id into the file and
 * notifies the executor. If a context was live, the user confirms first, and the old context is
 * destroyed afterwards on a pooled thread.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.note.executor.DatabricksNoteExecutor
import com.intellij.bigdatatools.databricks.note.executor.DbFileUtils
import com.intellij.bigdatatools.databricks.note.executor.DbUtils
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import javax.swing.JComponent

class DatabricksClusterChooseAction(val project: Project,
                                    private val noteFile: NotebookVirtualFile,
                                    private val noteExecutor: DatabricksNoteExecutor) : ComboBoxAction(), DumbAware {

  /**
   * The driver and data manager are read once, at construction, from the executor passed in.
   */
  private val driver: DatabricksDriver = noteExecutor.driver
  private val dataManager: DatabricksDataManager = driver.dataManager

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val clusters = dataManager.commonClusters
    val clusterId = DbFileUtils.getClusterId(noteFile)
    // This is null when the file has no cluster id or its id is not among commonClusters, and then
    // no management actions are offered.
    val selectedCluster = clusters.firstOrNull { it.clusterId == clusterId }
    // A separator is added only after a non-empty group, so with no clusters the popup holds just
    // the create entry.
    val clusterActions = if (selectedCluster != null) getClusterActions(selectedCluster) + Separator.create() else emptyList()
    val clusterSelectActions = clusters.map { chooseClusterAction(clusterId, it) }
      .let { if (it.isEmpty()) emptyList() else it + Separator.create() }

    val allActions = clusterActions + clusterSelectActions + listOf(createClusterAction)
    return DefaultActionGroup(allActions)
  }

  private fun getClusterActions(selectedCluster: ClusterInfo): List<AnAction> {

    // Each of these actions decides its own visibility in update, so the popup can show fewer than
    // four.
    return listOf(DatabricksDetachClusterAction(selectedCluster, noteExecutor),
                  DatabricksStartClusterAction(selectedCluster, noteExecutor),
                  DatabricksContextRestartAction(selectedCluster, noteExecutor.executionService),
                  DatabricksClusterRestartAction(selectedCluster, noteExecutor.executionService))
  }

  override fun update(e: AnActionEvent) {
    val isConnected = driver.fileInfoManager.connectionStatus.isConnected
    // When disconnected, the button is disabled and the cluster lookup is skipped entirely.
    if (!isConnected) {
      e.presentation.isEnabled = false
      e.presentation.text = DbMessagesBundle.message("note.cluster.choose.no.connection")
      return
    }
    val clusterId = DbFileUtils.getClusterId(noteFile)
    // The fallback text is used both when the file has no id and when getCluster finds nothing for
    // it.
    val text = clusterId?.let { dataManager.getCluster(it) }?.let { it.clusterName + " - " + it.state }
               ?: DbMessagesBundle.message("note.cluster.choose.no.selection")
    e.presentation.text = text
  }

  /**
   * update runs on a background thread, so the connection and cluster lookups above do not run on
   * the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun chooseClusterAction(selectedConfigId: String?, clusterInfo: ClusterInfo): DumbAwareAction {
    return object : DumbAwareAction(clusterInfo.clusterName) {
      override fun actionPerformed(e: AnActionEvent) {
        val executionService = noteExecutor.executionService
        // The old context and cluster ids are captured before setClusterId and onClusterSelect, so
        // the context destroyed later is the previous one, not one on the new cluster.
        val contextId = executionService.executionContextId
        val clusterId = executionService.executionClusterId
        val attachedAndConnected = executionService.isAttachedAndConnected

        // Confirmation is asked only when a context is attached and connected; answering anything
        // but Yes leaves the binding unchanged.
        if (attachedAndConnected) {
          val res = Messages.showYesNoDialog(project,
                                             DbMessagesBundle.message("note.action.restart.context.dialog.desc"),
                                             DbMessagesBundle.message("note.action.confirmation.title"),
                                             Messages.getQuestionIcon())
          if (res != Messages.YES)
            return
        }

        // The file binding is updated before the executor is notified, so onClusterSelect can see
        // the new id.
        DbFileUtils.setClusterId(noteFile, clusterInfo.clusterId)
        noteExecutor.onClusterSelect()

        if (attachedAndConnected) {
          // The old context is destroyed off the UI thread, with withErrorTransform wrapping the
          // call and the DbUtils helper reporting failures.
          DbUtils.onPooledThreadWithErrorMessageHandle(project) {
            noteExecutor.withErrorTransform {
              executionService.destroyExecutionContext(clusterId, contextId)
            }
          }
        }
      }

      init {
        // The check mark is set once, when the entry is built for this popup, by comparing against
        // the id read in createPopupActionGroup.
        if (selectedConfigId == clusterInfo.clusterId) {
          templatePresentation.icon = AllIcons.Actions.Checked
        }
      }
    }
  }

  /**
   * One create entry is built per combo action and reused every time the popup opens.
   */
  private val createClusterAction = object : DumbAwareAction(DbMessagesBundle.message("note.cluster.create.cluster"), null,
                                                             AllIcons.General.Settings) {
    override fun actionPerformed(e: AnActionEvent) {
      // A cancelled dialog yields null, so nothing is created.
      val newCluster = ClusterSettingsDialog.showCreateClusterDialog(project, dataManager) ?: return
      dataManager.createCluster(newCluster)
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = false
      e.presentation.isEnabled = driver.fileInfoManager.connectionStatus.isConnected
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  }
}
