/*
 * Checks the cluster and pool parts of the monitoring tool window against a StubConnection: the
 * manager's presentable models, delete, restart errors, the Resize and pool actions, the cluster
 * settings dialog and the table column settings. Most checks poll with waitFor, since the models
 * fill in asynchronously. Dialogs are answered through TestDialogManager, and each answer is reset
 * in a finally block so it does not reach other tests.
 */
package com.intellij.bigdatatools.databricks.toolwindow

import com.intellij.bigdatatools.databricks.model.AutoScale
import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterInfoPresentable
import com.intellij.bigdatatools.databricks.model.ClusterSource
import com.intellij.bigdatatools.databricks.model.ClusterState
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.PoolsInfoPresentable
import com.intellij.bigdatatools.databricks.toolwindow.controllers.ClustersController
import com.intellij.bigdatatools.databricks.toolwindow.controllers.PoolsController
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.ClusterSettingsDialog
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.PoolDialogType
import com.intellij.bigdatatools.databricks.ui.dialog.cluster.PoolSettingsDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class ClustersMonitoringTest {
  /**
   * Builds a two-worker cluster with set node types and runtime; the source defaults to UI, which
   * lands among the all-purpose clusters.
   */
  private fun cluster(name: String, source: ClusterSource = ClusterSource.UI) =
    ClusterInfo(clusterName = name, clusterSource = source, sparkVersion = "13.3.x-scala2.12", nodeTypeId = "worker-type",
                driverNodeTypeId = "driver-type", numWorkers = 2)

  @Test
  fun `presentable models split clusters into all-purpose and job ones and follow the pools`() = StubConnection().use { c ->
    val m = c.manager
    m.createCluster(cluster("shared"))
    // Clearing numWorkers and giving autoscale 1 to 3 makes this job cluster show its nodes as
    // 1-3.
    m.createCluster(cluster("by job", ClusterSource.JOB).copy(numWorkers = null, autoscale = AutoScale(1, 3)))
    m.createPool(PoolInfo(instancePoolName = "pool", nodeTypeId = "worker-type", minIdleInstances = 2, maxCapacity = 5))

    // The stand-in starts with one all-purpose cluster, "Demo cluster".
    val shared = waitFor("all-purpose cluster") { m.allPurposeClustersModel.data?.singleOrNull { it.name == "shared" } }
    // nodes shows the worker count, 2, as text.
    assertEquals(listOf("shared", "2", "13.3.x-scala2.12", "driver-type", "worker-type"),
                 listOf(shared.name, shared.nodes, shared.runtime, shared.driver, shared.worker))
    val byJob = waitFor("job cluster") { m.jobClustersModel.data?.singleOrNull() }
    assertEquals("by job" to "1-3", byJob.name to byJob.nodes)
    // commonClusters lists only the all-purpose clusters, so the job cluster is left out.
    assertEquals(listOf("Demo cluster", "shared"), m.commonClusters.map { it.clusterName })

    val pool = waitFor("pool") { m.poolsPresentableModel.data?.singleOrNull() }
    // Fields follow the constructor order: id, name, node type, min idle 2, max capacity 5, then 2
    // and 0.
    assertEquals(PoolsInfoPresentable(pool.id, "pool", "worker-type", 2, 5, 2, 0), pool)
  }

  @Test
  fun `a cluster is deleted through the data manager`() {
    StubConnection().use { c ->
      val m = c.manager
      // Waiting for the listing first makes the later absence a real change rather than an
      // unloaded model.
      waitFor("listed cluster") { m.allPurposeClustersModel.data?.singleOrNull { it.id == "demo-cluster" } }
      m.deleteCluster("demo-cluster")
      // takeIf yields null while the cluster is still listed, so waitFor polls until a refresh
      // drops it.
      waitFor("deleted cluster") { m.allPurposeClustersModel.data?.takeIf { list -> list.none { it.id == "demo-cluster" } } }
    }
  }

  @Test
  fun `a service error is shown in the error dialog`() = StubConnection().use { c ->
    val messages = LinkedBlockingQueue<String>()
    // The dialog handler records each message and answers OK; the blocking queue lets the test
    // wait for a dialog shown on another thread.
    TestDialogManager.setTestDialog { messages.add(it); Messages.OK }
    try {
      c.manager.restartCluster("no-such-cluster")
      // poll returns null after 10 seconds without a dialog, and the assertion then fails.
      val message = messages.poll(10, TimeUnit.SECONDS)
      // The shown text puts the message first and the error code in parentheses.
      assertEquals("Cluster no-such-cluster does not exist (INVALID_PARAMETER_VALUE)", message)
    }
    finally {
      TestDialogManager.setTestDialog(null)
    }
  }

  @Test
  fun `Resize sends the workers or the min-max asked for, Cancel sends nothing`() = StubConnection().use { c ->
    c.manager.createCluster(cluster("shared"))
    val clusters = ClustersController(c.project, c.manager.allPurposeClustersModel, c.driver, true)
    val table = clusters.dataTable
    // Polls until the table has a RUNNING row for shared and returns its index.
    val row = waitFor("running cluster") {
      (0 until table.rowCount).firstOrNull { table.getDataAt(it)?.run { name == "shared" && state == ClusterState.RUNNING } == true }
    }
    // The selection is changed on the event thread, as Swing components expect.
    SwingUtilities.invokeAndWait { table.setRowSelectionInterval(row, row) }
    // Actions are matched by toString; single fails if none or several are called Resize Cluster.
    val resize = clusters.getAdditionalActions().single { it.toString() == "Resize Cluster" }
    val event = AnActionEvent.createFromDataContext("test", null) { null }
    fun resizeTo(answer: String?) {
      // The input dialog answers with the given text, and null acts as Cancel.
      TestDialogManager.setTestInputDialog { answer }
      resize.actionPerformed(event)
    }
    fun shared() = c.manager.client.getClusters().single { it.clusterName == "shared" }
    try {
      // A resize sent on Cancel would leave the cluster RESIZING, and the service would refuse the next one.
      resizeTo(null)
      // A plain number sets numWorkers, here 5.
      resizeTo("5")
      waitFor("5 workers") { c.manager.allPurposeClustersModel.data?.singleOrNull { it.name == "shared" && it.nodes == "5" } }
      // Waiting for RUNNING as well keeps the next resize from meeting a cluster still resizing.
      waitFor("running with 5 workers") { shared().takeIf { it.numWorkers == 5 && it.state == ClusterState.RUNNING } }
      // A min-max text such as 1-3 switches to autoscale 1 to 3 and clears numWorkers.
      resizeTo("1-3")
      waitFor("autoscale") { shared().takeIf { it.autoscale == AutoScale(1, 3) } }
      assertEquals(null, shared().numWorkers)
    }
    finally {
      TestDialogManager.setTestInputDialog(null)
    }
    Disposer.dispose(clusters)
  }

  @Test
  fun `pools are created, edited and deleted on the service`() = StubConnection().use { c ->
    waitFor("node types and runtimes") { c.manager.takeIf { it.clusterNodeTypes.isNotEmpty() && it.clusterSparkRuntimes.isNotEmpty() } }
    val pools = PoolsController(c.project, c.manager)
    val actions = pools.getAdditionalActions().associateBy { it.toString() }
    val event = AnActionEvent.createFromDataContext("test", null) { null }
    // YES answers every confirmation, the delete one included.
    TestDialogManager.setTestDialog { Messages.YES }
    try {
      actions.getValue("Create Pool").actionPerformed(event)
      val created = waitFor("created pool") { c.manager.client.getPools().singleOrNull() }
      // Create Pool with default answers gives the name New Pool and 60 idle minutes.
      assertEquals("New Pool" to 60, created.instancePoolName to created.idleInstanceAutoterminationMinutes)

      // The Edit dialog sends back the pool's own runtime, not the first one of the list.
      val runtime = c.manager.clusterSparkRuntimes.last().key
      val edit = PoolSettingsDialog(c.project, c.manager, created.copy(preloadedSparkVersions = listOf(runtime)), PoolDialogType.EDIT)
      assertEquals(listOf(runtime), edit.formValue.preloadedSparkVersions)

      // The edit goes straight through the manager, not through the dialog.
      c.manager.editPool(created.copy(instancePoolName = "renamed", maxCapacity = 4))
      waitFor("edited pool") { c.manager.client.getPools().singleOrNull()?.takeIf { it.instancePoolName == "renamed" && it.maxCapacity == 4 } }

      // Waits for the table to show the new name before selecting row 0, so the delete acts on the
      // refreshed pool.
      waitFor("pool row") { pools.dataTable.getDataAt(0)?.takeIf { it.name == "renamed" } }
      SwingUtilities.invokeAndWait { pools.dataTable.setRowSelectionInterval(0, 0) }
      actions.getValue("Delete Pool").actionPerformed(event)
      // After the confirmed delete the service's pool list must empty.
      waitFor("deleted pool") { c.manager.client.getPools().takeIf { it.isEmpty() } }
    }
    finally {
      TestDialogManager.setTestDialog(null)
    }
    Disposer.dispose(pools)
  }

  @Test
  fun `a single-node cluster is sent with no workers and no autoscale`() = StubConnection().use { c ->
    // The creation dialog's defaults, with the cluster mode set to single node.
    val default = cluster("single").copy(numWorkers = 1, autoscale = AutoScale(2, 8), customTags = mapOf("ResourceClass" to "SingleNode"))
    // Reading value applies single-node mode: the input has 1 worker and autoscale 2 to 8, and the
    // result has no autoscale and 0 workers.
    val sent = ClusterSettingsDialog(c.project, c.manager, default, ClusterSettingsDialog.Mode.CREATION).value
    assertEquals(null to 0, sent.autoscale to sent.numWorkers)
  }

  @Test
  fun `tables show the columns of the settings in their order, without hidden ones`() {
    // Columns come from the visibility settings in their order, and keys with no matching column
    // are skipped.
    val clusters = DataTable(null, ClusterInfoPresentable.renderableColumns,
                             ColumnVisibilitySettings(mutableListOf("state", "unknown", "name", "worker")))
    // state, unknown, name and worker become State, Name and Worker: the unknown key vanishes and
    // titles start with a capital.
    assertEquals(listOf("State", "Name", "Worker"), (0 until clusters.columnCount).map { clusters.getColumnName(it) })

    // "id" is a renderable column of pools, but marked @NoRendering.
    val pools = DataTable(null, PoolsInfoPresentable.renderableColumns, ColumnVisibilitySettings(mutableListOf("maxCapacity", "id", "name")))
    // id is dropped though listed, and maxCapacity becomes Max Capacity, so camel case is split
    // into words.
    assertEquals(listOf("Max Capacity", "Name"), (0 until pools.columnCount).map { pools.getColumnName(it) })
  }
}
