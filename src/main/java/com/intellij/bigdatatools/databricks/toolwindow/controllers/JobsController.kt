/*
 * Shows the Databricks jobs as a table whose selected row drives a details pane of that job's
 * runs, and adds create, edit and delete actions. The jobs model and every job change go through
 * the driver's data manager, which the nested runs controller also shares. `indexToDetailId` turns
 * a selected row into the job id that the runs controller uses as its `selectedId`. Edit and
 * delete act on `selectedItem`, and each action reaches the data manager only after its dialog is
 * confirmed.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.model.JobInfoPresentable
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.NewJobCluster
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.JobConfigurationDialog
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings

class JobsController(val project: Project,
                     private val driver: DatabricksDriver)
  : TableWithDetailsMonitoringController<JobInfoPresentable, String>() {
  private val dataManager: DatabricksDataManager = driver.dataManager
  /**
   * Built with the same data manager, so job runs and jobs come from one source of data.
   */
  private val detailsController: JobRunsController = JobRunsController(project, dataManager)
  override fun getDetailsController() = detailsController

  override fun getDataModel() = dataManager.jobsPresentableModel

  override fun getColumnSettings(): ColumnVisibilitySettings = DatabricksToolWindowSettings.getInstance().jobsColumnSettings

  /**
   * A row with no data yields an empty string rather than null, which becomes the details id.
   */
  override fun indexToDetailId(row: Int) = dataTable.getDataAt(row)?.jobId ?: ""

  override fun showColumnFilter() = false

  override fun getAdditionalActions(): List<AnAction> {
    // Edit sits before the separator, while create and delete sit after it.
    return listOf(editJobAction, Separator.create(), createJobAction, deleteJobAction)
  }

  /**
   * Deliberately empty: no selection is saved here.
   */
  override fun saveSelectedItem() {}

  private val createJobAction = DumbAwareAction.create(DbMessagesBundle.message("job.action.create"), AllIcons.General.Add) {
    // A new job starts from settings whose cluster is a fresh new-job cluster, and the dialog also
    // receives the driver.
    val dialog = JobConfigurationDialog(project, driver, JobSettings(cluster = NewJobCluster()))
    if (!dialog.showAndGet()) return@create
    dataManager.createJob(dialog.value)
  }

  private val editJobAction = object : DumbAwareAction(DbMessagesBundle.message("job.action.edit"), null, AllIcons.Actions.Edit) {
    override fun actionPerformed(e: AnActionEvent) {
      val job = selectedItem ?: return
      // The full job is fetched by id to get its current settings; if the manager no longer knows
      // it, nothing happens.
      val jobInfo = dataManager.getJob(job.jobId) ?: return

      val dialog = JobConfigurationDialog(project, driver, jobInfo.settings)
      if (!dialog.showAndGet()) return
      // Saves under the original job id, so the edit replaces that job's settings rather than
      // creating a new job.
      dataManager.editJob(job.jobId, dialog.value)
    }

    override fun update(e: AnActionEvent) {
      // Edit is enabled only while a row is selected.
      e.presentation.isEnabled = selectedItem != null
    }

    // The update only reads the selection, so it runs on a background thread.
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  private val deleteJobAction = object : DumbAwareAction(DbMessagesBundle.message("job.action.delete"), null, AllIcons.General.Remove) {
    override fun actionPerformed(e: AnActionEvent) {
      val job = selectedItem ?: return
      // Asks for confirmation, naming the job in the message.
      val res = Messages.showYesNoDialog(project,
                                         DbMessagesBundle.message("dialog.job.delete.message", job.name),
                                         DbMessagesBundle.message(
        "dialog.job.delete.title"), Messages.getQuestionIcon())
      // Any answer other than Yes, closing the dialog included, leaves the job in place.
      if (res != Messages.YES) return
      dataManager.removeJob(job)
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = selectedItem != null
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
  }

  /**
   * Comes after all action properties, since initializers run in textual order and the actions
   * must exist if `init()` asks for them.
   */
  init {
    init()
  }

  override fun getRenderableColumns() = JobInfoPresentable.renderableColumns
}
