/*
 * Exercises the Databricks jobs UI against the local service that StubConnection starts. The job
 * configuration dialog must give back exactly the settings it was opened with. Library paths must
 * turn into library entries. The run-with-parameters dialog must keep only the parameter kind that
 * matches the task type. The jobs table must launch runs and list them. Tests that need the
 * service open StubConnection with use, so the project and service close even when an assertion
 * fails. The connection refreshes its data every second, so waitFor polls for up to ten seconds
 * until the asynchronous state appears.
 */
package com.intellij.bigdatatools.databricks.toolwindow

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.CronSchedule
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.model.MavenLibrary
import com.intellij.bigdatatools.databricks.model.NewJobCluster
import com.intellij.bigdatatools.databricks.model.NotebookTask
import com.intellij.bigdatatools.databricks.model.PythonPyPiLibrary
import com.intellij.bigdatatools.databricks.model.RCranLibrary
import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.model.RunType
import com.intellij.bigdatatools.databricks.model.SparkJarTask
import com.intellij.bigdatatools.databricks.model.TaskType
import com.intellij.bigdatatools.databricks.toolwindow.controllers.JobsController
import com.intellij.bigdatatools.databricks.ui.chooser.FilePath
import com.intellij.bigdatatools.databricks.ui.chooser.FileType
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.JobConfigurationDialog
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.intellij.bigdatatools.databricks.ui.dialog.job.run.RunWithParamsDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class JobsMonitoringTest {
  /**
   * This new-cluster spec is shared by the notebook tests, so their job settings describe a
   * cluster to create rather than an existing cluster id.
   */
  private val newCluster = NewJobCluster(sparkVersion = "13.3.x-scala2.12", nodeTypeId = "worker-type", numWorkers = 1)

  @Test
  fun `the job dialog gives back a notebook job`() = StubConnection().use { c ->
    val settings = JobSettings(name = "nightly", cluster = newCluster,
                               notebookTask = NotebookTask("/Users/me/report", mapOf("day" to "monday")),
                               schedule = CronSchedule("0 0 3 * * ?", "UTC"), maxRetries = 2, minRetryIntervalMillis = 500)
    // This is a round trip: the dialog's form is filled from settings and value reads it back, so
    // the check fails if the form drops or alters any field, such as the schedule, retries or
    // notebook parameters.
    assertEquals(settings, JobConfigurationDialog(c.project, c.driver, settings).value)
  }

  @Test
  fun `the job dialog gives back a JAR job on an existing cluster with libraries`() = StubConnection().use { c ->
    c.manager.createCluster(ClusterInfo(clusterName = "shared", sparkVersion = "13.3.x-scala2.12", nodeTypeId = "worker-type"))
    // The service assigns the cluster id, so the test waits until a refreshed cluster list holds
    // the cluster named shared; singleOrNull keeps polling while none, or more than one, matches.
    val clusterId = waitFor("cluster") { c.manager.commonClusters.singleOrNull { it.clusterName == "shared" }?.clusterId }
    // Each of the four libraries is of a different kind, so the dialog must carry jar, PyPI, Maven
    // and CRAN entries through its form unchanged.
    val libraries = listOf(Library(jar = "dbfs:/FileStore/jars/app.jar"), Library(pypi = PythonPyPiLibrary("requests")),
                           Library(maven = MavenLibrary("org.example:lib:1.0")), Library(cran = RCranLibrary("dplyr")))
    // The JAR argument "a b" contains a space, so equality holds only if the parameters come back
    // as the same two items rather than being split on whitespace.
    val settings = JobSettings(name = "etl", existingClusterId = clusterId, libraries = libraries, retryOnTimeout = true,
                               sparkJarTask = SparkJarTask("org.example.Main", listOf("--day", "a b")))
    val dialog = JobConfigurationDialog(c.project, c.driver, settings)
    assertEquals(settings, dialog.value)
    // The task type follows from which task field is set; here sparkJarTask gives SPARK_JAR.
    assertEquals(TaskType.SPARK_JAR, dialog.value.type)
  }

  @Test
  fun `libraries are made of DBFS and S3 files by extension and of packages by their JSON`() {
    // A PyPI entry carries its package as JSON in the path field, and its repo key is expected in
    // the library's second field.
    val pypi = """{"package":"requests","repo":"https://pypi.example"}"""
    val paths = listOf(FilePath(FileType.DBFS, "/lib/a.jar"), FilePath(FileType.S3, "/bucket/b.whl"), FilePath(FileType.DBFS, "/notes.txt"),
                       FilePath(FileType.CUSTOM, "c.jar"), FilePath(FileType.PYPI, pypi), FilePath(FileType.DBFS, "/lib/d.egg"))
    assertEquals(listOf(Library(egg = "dbfs:/lib/d.egg"), Library(jar = "dbfs:/lib/a.jar"), Library(whl = "s3://bucket/b.whl"),
                        Library(pypi = PythonPyPiLibrary("requests", "https://pypi.example"))),
                 LibraryUtils.getLibrariesByPaths(paths))
  }

  @Test
  fun `run parameters keep only those of the task kind`() {
    val project = Project("test", null)
    // The defaults hold both jar and notebook parameters, so each dialog has a kind to discard.
    val defaults = RunParameters("7", jar_params = listOf("a", "b c"), notebook_params = mapOf("x" to "1"))
    assertEquals(RunParameters("7", jar_params = listOf("a", "b c")), RunWithParamsDialog(project, TaskType.SPARK_JAR, defaults).value)
    assertEquals(RunParameters("7", notebook_params = mapOf("x" to "1")), RunWithParamsDialog(project, TaskType.NOTEBOOK, defaults).value)
    // SPARK_PYTHON keeps neither kind and yields an empty python_params list rather than null.
    assertEquals(RunParameters("7", python_params = listOf()), RunWithParamsDialog(project, TaskType.SPARK_PYTHON, defaults).value)
    // This project is made outside StubConnection, so the test disposes of it itself.
    Disposer.dispose(project)
  }

  @Test
  fun `run now and run with parameters reach the service and the runs show under the selected job`() = StubConnection().use { c ->
    c.manager.createJob(JobSettings(name = "nightly", cluster = newCluster, notebookTask = NotebookTask("/Users/me/report")))
    val jobs = JobsController(c.project, c.driver)
    // The table fills only after a refresh, and row 0 must exist before it can be selected.
    waitFor("job row") { jobs.dataTable.getDataAt(0) }
    // Selection happens on the event dispatch thread, and the details controller lists runs for
    // the selected job.
    SwingUtilities.invokeAndWait { jobs.dataTable.setRowSelectionInterval(0, 0) }

    val runs = jobs.getDetailsController()
    // The data context answers null to every key, so the actions get nothing from the event
    // itself.
    val event = AnActionEvent.createFromDataContext("test", null) { null }
    runs.RunJobAction().actionPerformed(event)
    // The parameters dialog is answered with OK; finally clears this answer so that no later test
    // receives it.
    TestDialogManager.setTestDialog { Messages.OK }
    try {
      runs.RunJobWithParamsAction().actionPerformed(event)
    }
    finally {
      TestDialogManager.setTestDialog(null)
    }

    // The lambda yields null while there are fewer or more than two rows, or while either run is
    // not yet SUCCESS, and that keeps the poll going.
    val finished = waitFor("two finished runs") {
      runs.dataTable.takeIf { it.rowCount == 2 }?.let { table -> (0 until 2).map { table.getDataAt(it)!! } }
        ?.takeIf { list -> list.all { it.status == "SUCCESS" } }
    }
    assertEquals(listOf("nightly", "nightly"), finished.map { it.run })
    // A run started from the jobs view is recorded as a JOB_RUN launch.
    assertEquals(RunType.JOB_RUN, finished.first().launched)
    // The job's row shows the start of its newest run.
    waitFor("last run on the job row") { jobs.dataTable.getDataAt(0)?.lastRun?.takeIf { it == finished.maxOf { run -> run.startTime } } }
    Disposer.dispose(jobs)
  }
}
