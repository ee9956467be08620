/*
 * Builds a project-modal form from a default JobSettings and turns the edited form back into a
 * JobSettings through value. Each task kind has its own component that is given the shared
 * MigPanel. All four are created and have getComponent called, but only the one matching the
 * task-type combo is visible, and value reads all four. The cluster choice is a pair of exclusive
 * radio buttons: the existing-cluster combo and the new-cluster button are enabled opposite to
 * each other, and value keeps only the selected side. doValidate checks the name and the chosen
 * existing cluster before OK is accepted.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.model.NewJobCluster
import com.intellij.bigdatatools.databricks.model.TaskType
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.ui.chooser.FilePath
import com.intellij.bigdatatools.databricks.ui.chooser.FileType
import com.intellij.bigdatatools.databricks.ui.chooser.LibrariesSelector
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.NewJobClusterSettingsDialog
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.NoteTaskComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.RetriesComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.SchedulerComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkJarTaskComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkPythonTaskComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.SparkSubmitTaskComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBRadioButton
import com.jetbrains.bigdatatools.common.serializer.BdtJson
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JTextField
import net.miginfocom.layout.CC

/**
 * Creates or edits the settings of a job: name, task (one of four kinds), the cluster it runs on
 * (an existing one or a new job cluster), libraries, schedule and retries.
 */
class JobConfigurationDialog(private val project: Project, driver: DatabricksDriver, private val default: JobSettings)
  : DialogWrapper(project, true, IdeModalityType.PROJECT) {
  private val panel = MigPanel()
  private val nameField = JTextField(default.name)

  /**
   * The renderer looks up each kind with getValue, which throws for a kind missing from taskKeys;
   * taskKeys lists all four kinds that the exhaustive when in RunWithParamsDialog.value handles.
   */
  private val taskType = ComboBox(TaskType.values()).apply {
    renderer = CustomListCellRenderer<TaskType> { DbMessagesBundle.message(taskKeys.getValue(it)) }
    item = default.type
  }
  /**
   * Only the notebook component gets the dialog's disposable and the workspace driver, so its
   * lifetime is tied to this dialog.
   */
  private val noteTask = NoteTaskComponent(project, panel, default.notebookTask, disposable, driver.workspaceDriver)
  private val jarTask = SparkJarTaskComponent(panel, default.sparkJarTask)
  private val pythonTask = SparkPythonTaskComponent(panel, default.sparkPythonTask)
  private val submitTask = SparkSubmitTaskComponent(panel, default.sparkSubmitTask)
  /**
   * showTask iterates these keys, and createCenterPanel iterates these values in insertion order
   * (notebook, jar, python, submit).
   */
  private val taskComponents = mapOf(TaskType.NOTEBOOK to noteTask, TaskType.SPARK_JAR to jarTask,
                                     TaskType.SPARK_PYTHON to pythonTask, TaskType.SPARK_SUBMIT to submitTask)

  private val existingClusterRadio = JBRadioButton(DbMessagesBundle.message("job.configuration.cluster.existing"))
  private val newClusterRadio = JBRadioButton(DbMessagesBundle.message("job.configuration.cluster.new"))
  /**
   * Read once at construction, so the combo does not change if the cluster list changes while the
   * dialog is open.
   */
  private val clusters = driver.dataManager.commonClusters
  private val clusterField = ComboBox(clusters.toTypedArray()).apply {
    renderer = CustomListCellRenderer<ClusterInfo> { it.clusterName }
    // Nothing is selected when the default has no existing cluster id or its id is not in the
    // list; doValidate then blocks OK if the existing-cluster radio stays chosen.
    selectedItem = clusters.find { it.clusterId == default.existingClusterId }
  }
  /**
   * Replaced only when the settings dialog is accepted and returns a non-null value, so Cancel
   * keeps the previous cluster.
   */
  private var newCluster: NewJobCluster = default.cluster ?: NewJobCluster()
  private val newClusterButton = JButton(DbMessagesBundle.message("job.configuration.cluster.new.edit")).apply {
    addActionListener {
      val dialog = NewJobClusterSettingsDialog(project, newCluster)
      if (dialog.showAndGet()) dialog.value?.let { newCluster = it }
    }
  }

  /**
   * The libraries are shown as FilePath entries converted by toFilePath and turned back into
   * libraries by LibraryUtils in value.
   */
  private val libraries = LibrariesSelector(project, driver).apply {
    // A row field's width whatever the text: the field scrolls it instead of widening the dialog with each library.
    textField.columns = 1
    files = default.libraries.map { toFilePath(it) }
  }
  private val scheduler = SchedulerComponent(panel, default.schedule)
  private val retries = RetriesComponent(panel, default.retryPolicy)

  init {
    // An empty default name means a new job, which selects the create title instead of the edit
    // title.
    title = DbMessagesBundle.message(if (default.name.isEmpty()) "job.configuration.dialog.create.title" else "job.configuration.dialog.edit.title")
    // The group makes the two radios mutually exclusive, so exactly one of them is selected from
    // here on.
    ButtonGroup().apply { add(existingClusterRadio); add(newClusterRadio) }
    existingClusterRadio.isSelected = default.existingClusterId != null
    newClusterRadio.isSelected = default.existingClusterId == null
    // Exactly one of the two is selected, so the first tells both.
    existingClusterRadio.addItemListener { enableClusterFields() }
    // The item listener fires only on later changes, so this call sets the starting enabled state.
    enableClusterFields()
    // DialogWrapper.init builds the UI and calls createCenterPanel, so it must run after every
    // field above is initialised.
    init()
  }

  override fun createCenterPanel(): JComponent = panel.apply {
    row(DbMessagesBundle.message("job.configuration.name"), nameField)
    row(DbMessagesBundle.message("job.configuration.task.type"), taskType)
    taskComponents.values.forEach { it.getComponent() }
    row(DbMessagesBundle.message("job.configuration.cluster"), MigPanel().apply {
      add(existingClusterRadio)
      add(clusterField, CC().growX().pushX().wrap())
      add(newClusterRadio)
      add(newClusterButton, CC().wrap())
    })
    row(DbMessagesBundle.message("job.configuration.libraries"), libraries.textField)
    scheduler.getComponent()
    retries.getComponent()
    // This hides the other three task components before the listener is added, so the dialog opens
    // showing only the default's task kind.
    showTask(taskType.item)
    // The combo sends one event when an item is deselected and one when an item is selected;
    // showTask reads the current item and gives the same result each time.
    taskType.addItemListener { showTask(taskType.item) }
  }

  /**
   * Exactly one of the two controls is enabled at any time, matching the selected radio.
   */
  private fun enableClusterFields() {
    clusterField.isEnabled = existingClusterRadio.isSelected
    newClusterButton.isEnabled = !existingClusterRadio.isSelected
  }

  private fun showTask(type: TaskType) = taskComponents.forEach { (kind, component) -> component.setIsVisible(kind == type) }

  /**
   * The first failing check wins, so an empty name is reported before a missing cluster; a name of
   * only spaces counts as blank. The new-cluster settings are not checked here.
   */
  override fun doValidate(): ValidationInfo? = when {
    nameField.text.isBlank() -> ValidationInfo(DbMessagesBundle.message("job.configuration.name.empty"), nameField)
    existingClusterRadio.isSelected && clusterField.selectedItem == null ->
      ValidationInfo(DbMessagesBundle.message("job.configuration.cluster.empty"), clusterField)
    else -> null
  }

  /** The settings as the form shows them; fields the form does not show are kept from the default. */
  val value: JobSettings
    get() {
      // The retry policy is read once and split into three fields. If the existing radio is on
      // with cluster "c1", existingClusterId becomes "c1" and cluster becomes null; the reverse
      // holds with the new radio on. All four task values are read, including the hidden ones.
      val retryPolicy = retries.getValue()
      return default.copy(name = nameField.text,
                          existingClusterId = (clusterField.selectedItem as? ClusterInfo)?.clusterId?.takeIf { existingClusterRadio.isSelected },
                          cluster = newCluster.takeIf { newClusterRadio.isSelected },
                          notebookTask = noteTask.getValue(),
                          sparkJarTask = jarTask.getValue(),
                          sparkPythonTask = pythonTask.getValue(),
                          sparkSubmitTask = submitTask.getValue(),
                          libraries = LibraryUtils.getLibrariesByPaths(libraries.files),
                          maxRetries = retryPolicy.maxRetries,
                          minRetryIntervalMillis = retryPolicy.minRetryIntervalMillis,
                          retryOnTimeout = retryPolicy.retryOnTimeout,
                          schedule = scheduler.getValue())
    }

  companion object {
    /**
     * These are the message keys used by the task-type combo renderer.
     */
    private val taskKeys = mapOf(TaskType.NOTEBOOK to "job.configuration.task.notebook",
                                 TaskType.SPARK_JAR to "job.configuration.task.spark.jar",
                                 TaskType.SPARK_PYTHON to "job.configuration.task.spark.python",
                                 TaskType.SPARK_SUBMIT to "job.configuration.task.spark.submit")

    /** A library as the selector lists it: a file path with its scheme, or a package as JSON. */
    private fun toFilePath(library: Library): FilePath = with(library) {
      // Precedence: pypi, then maven, then cran are shown as JSON of the package; otherwise the
      // first non-null of jar, egg or whl is parsed as a path with a scheme.
      when {
        pypi != null -> FilePath(FileType.PYPI, BdtJson.toJson(pypi))
        maven != null -> FilePath(FileType.MAVEN, BdtJson.toJson(maven))
        cran != null -> FilePath(FileType.CRAN, BdtJson.toJson(cran))
        else -> FilePath.fromPathWithScheme(jar ?: egg ?: whl ?: "")
      }
    }
  }
}
