/*
 * Edits the parameters of one run: key-value notebook parameters for a notebook task, or a raw
 * list for the other three kinds. Both components are created on the shared panel, but only the
 * one for taskKind has getComponent called. value builds a fresh RunParameters holding the job id
 * and only that kind's field, so fields of other kinds from the default are dropped.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.run

import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.model.TaskType
import com.intellij.bigdatatools.databricks.ui.dialog.job.common.components.NoteParamsComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.common.components.RawParamsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JComponent

/** Edits the parameters of one run of a job, those of the job's task kind. */
class RunWithParamsDialog(project: Project, private val taskKind: TaskType, private val defaultRunParams: RunParameters)
  : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val panel = MigPanel()
  private val noteParams = NoteParamsComponent(panel, DbMessagesBundle.message("job.configuration.note.properties"),
                                               defaultRunParams.notebook_params)
  /**
   * The raw list defaults to the field for this task kind; for a notebook task, or when that field
   * is null, it starts empty.
   */
  private val rawParams = RawParamsComponent(panel, DbMessagesBundle.message("job.configuration.python.params"), when (taskKind) {
    TaskType.SPARK_JAR -> defaultRunParams.jar_params
    TaskType.SPARK_PYTHON -> defaultRunParams.python_params
    TaskType.SPARK_SUBMIT -> defaultRunParams.spark_submit_params
    TaskType.NOTEBOOK -> null
  } ?: listOf())

  init {
    title = DbMessagesBundle.message("job.run.params.dialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = panel.apply {
    (if (taskKind == TaskType.NOTEBOOK) noteParams else rawParams).getComponent()
  }

  /**
   * The when is exhaustive without an else, so adding a TaskType entry makes this fail to compile
   * until it is handled.
   */
  val value: RunParameters
    get() {
      val jobId = defaultRunParams.job_id
      return when (taskKind) {
        TaskType.NOTEBOOK -> RunParameters(jobId, notebook_params = noteParams.getValue())
        TaskType.SPARK_JAR -> RunParameters(jobId, jar_params = rawParams.getValue())
        TaskType.SPARK_PYTHON -> RunParameters(jobId, python_params = rawParams.getValue())
        TaskType.SPARK_SUBMIT -> RunParameters(jobId, spark_submit_params = rawParams.getValue())
      }
    }
}
