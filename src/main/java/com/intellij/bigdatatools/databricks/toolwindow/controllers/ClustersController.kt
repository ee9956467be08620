/*
 * Runs the clusters table of a Databricks tool window: it gives the shared table base class its
 * data model, its column settings and its columns, and can add toolbar actions that work on the
 * selected row. Each action reads `selectedItem` from the base class. In `update` it turns itself
 * on or off from the cluster's state and source. In `actionPerformed` it asks the user through a
 * dialog or a yes/no prompt, then calls the matching method on the driver's data manager. The
 * `init` block comes after every action field, so Kotlin has already set those fields when the
 * base class `init()` runs.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.model.AutoScale
import com.intellij.bigdatatools.databricks.model.ClusterInfoPresentable
import com.intellij.bigdatatools.databricks.model.ClusterSource
import com.intellij.bigdatatools.databricks.model.ClusterState
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings

/**
 * `isCrudAvailable` controls the whole action set: when it is false the table gets no extra
 * actions at all, not even start or stop.
 */
class ClustersController(
  private val project: Project,
  private val model: ObjectDataModel<ClusterInfoPresentable>,
  driver: DatabricksDriver,
  private val isCrudAvailable: Boolean,
) : AbstractTableController<ClusterInfoPresentable>() {
  /**
   * Every action sends its change through this data manager, taken once from the driver when the
   * controller is built.
   */
  val dataManager = driver.dataManager

  private val createClusterAction = DumbAwareAction.create(
    DbMessagesBundle.message("cluster.action.create"), AllIcons.General.Add) {
    // A null result means the create dialog was cancelled, so no cluster is created.
    val newCluster = ClusterSettingsDialog.showCreateClusterDialog(project, dataManager) ?: return@create
    dataManager.createCluster(newCluster)
  }

  private val editClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.edit"), null, AllIcons.Actions.Edit) {

    override fun actionPerformed(e: AnActionEvent) {
      val clusterId = selectedItem?.id ?: return
      // The edit dialog is built from the record the data manager returns for the selected id, not
      // from the table row; if that lookup gives null, nothing happens.
      val clusterInfo = dataManager.getCluster(clusterId) ?: return

      val dialog = ClusterSettingsDialog(project, dataManager, clusterInfo, ClusterSettingsDialog.Mode.EDITING)
      // `dialog.value` is read only after OK, so a cancelled edit sends nothing.
      if (!dialog.showAndGet()) return

      dataManager.editCluster(dialog.value)
    }

    override fun update(e: AnActionEvent) {
      val selectedItem = selectedItem
      // Editing is offered only for a running or a terminated cluster; any other state turns it
      // off.
      e.presentation.isEnabled = selectedItem != null && selectedItem.state in setOf(ClusterState.RUNNING, ClusterState.TERMINATED)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      // `update` runs on the background update thread; it only reads the current selection.
      return ActionUpdateThread.BGT
    }
  }

  private val startClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.start"), null, AllIcons.Actions.Execute) {

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      dataManager.startCluster(cluster)
    }

    override fun update(e: AnActionEvent) {
      val selectedItem = selectedItem
      // Start needs a terminated cluster whose source is not JOB.
      e.presentation.isEnabled = selectedItem != null &&
                                 selectedItem.state == ClusterState.TERMINATED &&
                                 selectedItem.source != ClusterSource.JOB
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  private val stopClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.stop"), null, AllIcons.Actions.Suspend) {

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      val res = Messages.showYesNoDialog(
        project,
        DbMessagesBundle.message("cluster.terminate.cluster.message", cluster.name),
        DbMessagesBundle.message("cluster.terminate.cluster.title"),
        Messages.getQuestionIcon())

      // Any answer other than YES, including closing the prompt, cancels the stop.
      if (res != Messages.YES) {
        return
      }
      dataManager.stopCluster(cluster)
    }

    override fun update(e: AnActionEvent) {
      val selectedItem = selectedItem
      // Stop is on for every state except TERMINATING and TERMINATED, so a cluster that is still
      // starting can also be stopped.
      e.presentation.isEnabled = selectedItem != null &&
                                 selectedItem.state !in setOf(ClusterState.TERMINATING, ClusterState.TERMINATED)

    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  private val restartClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.restart"), null, AllIcons.Actions.Restart) {

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      val res = Messages.showYesNoDialog(
        project,
        DbMessagesBundle.message("cluster.restart.cluster.message", cluster.name),
        DbMessagesBundle.message("cluster.restart.cluster.title"),
        Messages.getQuestionIcon())

      if (res != Messages.YES) {
        return
      }
      // Restart passes only the id, while start and stop pass the whole row object.
      dataManager.restartCluster(cluster.id)
    }

    override fun update(e: AnActionEvent) {
      val selectedItem = selectedItem
      e.presentation.isEnabled = selectedItem != null &&
                                 selectedItem.state == ClusterState.RUNNING
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  private val resizeClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.resize"), null, AllIcons.General.Settings) {

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      // The new size is asked first, prefilled with the current one: a worker count, or "min-max" for an
      // autoscaling cluster. A cancelled or non-numeric answer resizes nothing.
      val size = Messages.showInputDialog(project, DbMessagesBundle.message("cluster.resize.cluster.message", cluster.name),
                                          DbMessagesBundle.message("cluster.action.resize"), null, cluster.nodes, null) ?: return
      // The `return` inside `map` leaves `actionPerformed` itself, because `map` is inline.
      // Examples: "4" gives [4]; "2 - 8" gives [2, 8]; "-3" splits into "" and "3", and the empty
      // part aborts.
      val workers = size.split("-").map { it.trim().toIntOrNull() ?: return }
      // Three or more numbers, for example "1-2-3", match no branch, so nothing is sent.
      when (workers.size) {
        // One number sets a fixed worker count.
        1 -> dataManager.resizeCluster(cluster.id, numWorkers = workers[0])
        // Two numbers become the autoscale min and max, in the order typed.
        2 -> dataManager.resizeCluster(cluster.id, autoScale = AutoScale(workers[0], workers[1]))
      }
    }

    override fun update(e: AnActionEvent) {
      val selectedItem = selectedItem
      e.presentation.isEnabled = selectedItem != null &&
                                 selectedItem.state == ClusterState.RUNNING
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  private val deleteClusterAction = object : DumbAwareAction(
    DbMessagesBundle.message("cluster.action.delete"), null, AllIcons.General.Remove) {

    override fun actionPerformed(e: AnActionEvent) {
      val cluster = selectedItem ?: return
      val res = Messages.showYesNoDialog(
        project,
        DbMessagesBundle.message("cluster.delete.cluster.message", cluster.name),
        DbMessagesBundle.message("cluster.delete.cluster.title"),
        Messages.getQuestionIcon())

      if (res != Messages.YES) {
        return
      }
      dataManager.deleteCluster(cluster.id)
    }

    override fun update(e: AnActionEvent) {
      // Delete ignores the cluster's state; any selected cluster can be deleted once the user
      // confirms.
      e.presentation.isEnabled = selectedItem != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings {
    // Column visibility comes from the single tool-window settings instance, so every clusters
    // table reads the same settings object.
    return DatabricksToolWindowSettings.getInstance().clustersColumnSettings
  }

  override fun getRenderableColumns(): List<DatabricksLocalizedField<ClusterInfoPresentable>> {
    return ClusterInfoPresentable.renderableColumns
  }

  override fun getDataModel(): ObjectDataModel<ClusterInfoPresentable> = model

  /**
   * This table shows no column filter.
   */
  override fun showColumnFilter(): Boolean = false

  override fun getAdditionalActions(): List<AnAction> {
    return if (isCrudAvailable)
      // The toolbar shows lifecycle actions first, then edit and resize, then create and delete,
      // with separators between the groups.
      listOf(startClusterAction, stopClusterAction, restartClusterAction, Separator.create(),
             editClusterAction, resizeClusterAction, Separator.create(),
             createClusterAction, deleteClusterAction)
    else {
      listOf()
    }
  }
}
