/*
 * Shows the runs of the currently selected job as a details table and offers two ways to start
 * that job. The data model is looked up from the manager by `selectedId`, so the table follows
 * whichever job id the owning controller selects. The last two columns get special renderers: a
 * clickable link that opens in the browser and a previewable text cell. Both run actions read
 * `selectedId` when pressed and go through `manager.runJob`; they are grouped into a single popup
 * that forms the extra toolbar action.
 */
package com.intellij.bigdatatools.databricks.toolwindow.controllers

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.model.JobRunInfoPresentable
import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.toolwindow.config.DatabricksToolWindowSettings
import com.intellij.bigdatatools.databricks.ui.dialog.job.run.RunWithParamsDialog
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.common.table.renderers.LinkRenderer
import com.jetbrains.bigdatatools.common.table.renderers.PreviewableTextRenderer

class JobRunsController(private val project: Project, private val manager: DatabricksDataManager)
  : DetailsTableMonitoringController<JobRunInfoPresentable, String>() {

  /**
   * Null while no job is selected; otherwise the manager's runs model for that job id, so changing
   * the selection swaps the whole table model.
   */
  override fun getDataModel() = selectedId?.let { manager.getJobRunsModel(it) }

  override fun showColumnFilter() = false

  override fun getColumnSettings(): ColumnVisibilitySettings = DatabricksToolWindowSettings.getInstance().jobRunsColumnSettings

  override fun customTableInit(table: DataTable<JobRunInfoPresentable>) {
    // Second-to-last column holds a link, the last one previewable text
    LinkRenderer.installOnColumn(table, columnModel.getColumn(table.columnCount - 2))
      .apply {
        onClick = { row, col ->
          table.getValueAt(row, col)?.toString()?.let {
            BrowserUtil.open(it)
          }
        }
        // Cells show this fixed label instead of the raw URL text.
        replacementText = "Open"
      }

    PreviewableTextRenderer.installOnColumn(table, columnModel.getColumn(table.columnCount - 1))
  }

  override fun getAdditionalActions(): List<AnAction> = listOf(runGroup)

  inner class RunJobAction : DumbAwareAction(DbMessagesBundle.message("job.runs.action.run.job.now.title"),
                                             DbMessagesBundle.message("job.runs.action.run.job.now.hint"),
                                             AllIcons.Actions.Execute) {
    override fun displayTextInToolbar(): Boolean = false

    override fun actionPerformed(e: AnActionEvent) {
      val jobId = selectedId ?: return
      // Starts a run from the job id alone, without asking for parameters.
      manager.runJob(RunParameters(jobId))
    }
  }

  inner class RunJobWithParamsAction : DumbAwareAction(DbMessagesBundle.message("job.runs.action.run.job.with.params.title"),
                                                       DbMessagesBundle.message("job.runs.action.run.job.with.params.hint"),
                                                       AllIcons.Actions.Execute) {
    override fun displayTextInToolbar(): Boolean = false

    override fun actionPerformed(e: AnActionEvent) {
      val jobId = selectedId ?: return
      // The job is fetched to seed the dialog with its type and default run parameters; an unknown
      // id ends the action silently.
      val job = manager.getJob(jobId) ?: return

      val dialog = RunWithParamsDialog(project, job.settings.type, job.defaultRunParams)
      // Cancelling the dialog starts nothing; only confirmed parameters reach `runJob`.
      if (!dialog.showAndGet()) return

      manager.runJob(dialog.value)
    }
  }

  /**
   * Both run actions share one Execute popup, marked dumb-aware so it stays available during
   * indexing.
   */
  private val runGroup = object : DefaultActionGroup(RunJobAction(), RunJobWithParamsAction()) {
    override fun isDumbAware() = true

    init {
      isPopup = true
      templatePresentation.text = DbMessagesBundle.message("job.runs.action.run.job.title")
      templatePresentation.icon = AllIcons.Actions.Execute
    }
  }

  /**
   * Property initializers and init blocks run in textual order, so this call comes after
   * `runGroup` is assigned; moving it above would expose a null group if `init()` reads the
   * additional actions.
   */
  init {
    init()
  }

  override fun getRenderableColumns() = JobRunInfoPresentable.renderableColumns
}
