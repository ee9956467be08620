/*
 * Shows the Databricks instance pools as a table and adds toolbar actions to edit, create and
 * delete a pool. Rows come from the data manager's pools presentable model, and column visibility
 * is stored in the tool window settings. Each action first collects input from a dialog or a
 * confirmation prompt, then passes the result to the matching data manager call. Cancelling at any
 * step leaves the pools unchanged.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.PoolsInfoPresentable
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.PoolDialogType
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.PoolSettingsDialog
import com.intellij.bigdatatools.databricks.util.DatabricksLocalizedField
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.AbstractTableController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings

class PoolsController(val project: Project, val dataManager: DatabricksDataManager) :
  AbstractTableController<PoolsInfoPresentable>() {

  private val createAction = DumbAwareAction.create(
    DbMessagesBundle.message("pools.action.create"),
    AllIcons.General.Add
  ) {
    // The first node type the data manager lists is preselected for the new pool; when it lists
    // none, the field starts empty and is left for the dialog to fill.
    val nodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: ""

    val newPool = PoolInfo(
      instancePoolName = "New Pool",
      idleInstanceAutoterminationMinutes = 60,
      nodeTypeId = nodeTypeId
    )

    val dialog = PoolSettingsDialog(project, dataManager, newPool, PoolDialogType.NEW)
    // showAndGet returns true only when the dialog is confirmed, so cancelling creates nothing.
    if (!dialog.showAndGet()) return@create

    dataManager.createPool(dialog.formValue)
  }

  private val editAction = DumbAwareAction.create(DbMessagesBundle.message("pools.action.edit"),
                                                  AllIcons.Actions.Edit) {

    // With no row selected nothing happens; the pool is then looked up again by id, and if the
    // data manager no longer has it the action quietly stops.
    selectedItem?.id?.let { poolId ->
      val pool = dataManager.getPool(poolId) ?: return@create
      val dialog = PoolSettingsDialog(project, dataManager, pool, PoolDialogType.EDIT)
      if (!dialog.showAndGet()) return@create

      // The edited copy from the dialog is submitted; the pool fetched above is only the starting
      // form.
      dataManager.editPool(dialog.formValue)
    }
  }

  private val deleteAction = DumbAwareAction.create(DbMessagesBundle.message("pool.action.delete"),
                                                    AllIcons.General.Remove) {
    val pool = selectedItem ?: return@create

    val res = Messages.showYesNoDialog(project,
                                       DbMessagesBundle.message("dialog.pool.delete.message", pool.name),
                                       DbMessagesBundle.message("dialog.pool.delete.title"),
                                       Messages.getQuestionIcon())

    // Only an explicit Yes deletes; No or closing the prompt returns here.
    if (res != Messages.YES) return@create

    dataManager.deletePool(pool.id)
  }

  /**
   * Kotlin runs property initializers and init blocks in declaration order, so the three actions
   * are already assigned when init() runs.
   */
  init {
    init()
  }

  /**
   * Toolbar order is edit, then a separator, then create and delete.
   */
  override fun getAdditionalActions(): List<AnAction> = listOf(
    editAction,
    Separator.create(),
    createAction,
    deleteAction,
  )

  override fun getColumnSettings(): ColumnVisibilitySettings {
    return DatabricksToolWindowSettings.getInstance().poolsColumnSettings
  }

  override fun getRenderableColumns(): List<DatabricksLocalizedField<PoolsInfoPresentable>>
    = PoolsInfoPresentable.renderableColumns

  override fun getDataModel(): ObjectDataModel<PoolsInfoPresentable> {
    return dataManager.poolsPresentableModel
  }

  override fun showColumnFilter() = false
}
