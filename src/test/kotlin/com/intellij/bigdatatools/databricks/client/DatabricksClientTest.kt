package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterState
import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.NotebookTask
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.RunLifeCycleState
import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.model.RunResultState
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsInputStream
import com.intellij.bigdatatools.databricks.stub.DatabricksServiceStub
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.settings.fields.CredentialsHolder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.random.Random

class DatabricksClientTest {
  private val stub = DatabricksServiceStub("secret", delayMillis = 400).start()
  private val client = DatabricksClient(null, connection("secret"))

  private fun connection(token: String) = DatabricksConnectionData().apply {
    uri = "http://127.0.0.1:${stub.port}"
    CredentialsHolder.setSecret(this, DatabricksConnectionData.TOKEN_ID_KEY, token)
  }

  private fun <T> waitFor(value: () -> T, done: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + 5000
    while (true) {
      val current = value()
      if (done(current) || System.currentTimeMillis() > end) return current
      Thread.sleep(50)
    }
  }

  private fun state(clusterId: String) = client.getCluster(clusterId).state

  @AfterEach
  fun stop() = stub.stop()

  @Test
  fun clusterGoesThroughItsStates() {
    val id = client.clusterCreate(ClusterInfo(clusterName = "c1", sparkVersion = "13.3.x-scala2.12", numWorkers = 2))
    assertEquals(ClusterState.PENDING, state(id))
    assertEquals(ClusterState.RUNNING, waitFor({ state(id) }) { it == ClusterState.RUNNING })

    client.stopCluster(id)
    assertEquals(ClusterState.TERMINATED, waitFor({ state(id) }) { it.isStop })
    client.startCluster(id)
    assertEquals(ClusterState.RUNNING, waitFor({ state(id) }) { it.isRun })
    client.deleteCluster(id)
    assertFalse(client.getClusters().any { it.clusterId == id })
  }

  @Test
  fun poolIsCreatedEditedAndDeleted() {
    val id = client.createPool(PoolInfo(instancePoolName = "p1", nodeTypeId = "m5.large", minIdleInstances = 2))
    client.editPool(client.getPools().single { it.instancePoolId == id }.copy(instancePoolName = "p2"))
    val pool = client.getPools().single { it.instancePoolId == id }
    assertEquals("p2", pool.instancePoolName)
    assertEquals(2, pool.stats.idle_count)
    client.deletePool(id)
    assertTrue(client.getPools().none { it.instancePoolId == id })
  }

  @Test
  fun jobRunEndsInSuccess() {
    val settings = JobSettings(name = "j1", existingClusterId = "demo-cluster", notebookTask = NotebookTask("/Shared/Example", mapOf("a" to "1")))
    val jobId = client.createJob(settings)
    client.editJob(jobId, settings.copy(name = "j2"))
    val job = client.getJobs().single { it.jobId == jobId }
    assertEquals("j2", job.settings.name)

    client.runJob(job.defaultRunParams)
    val run = client.getJobRuns(jobId, limit = 100).single()
    assertEquals(mapOf("a" to "1"), run.overridingParameters.notebook_params)
    val finished = waitFor({ client.getJobRuns(jobId, 100).single() }) { it.state.life_cycle_state == RunLifeCycleState.TERMINATED }
    assertEquals(RunResultState.SUCCESS, finished.state.result_state)
    assertEquals(run.startTime, client.getJobs().single { it.jobId == jobId }.lastRunTime)

    client.deleteJob(jobId)
    assertTrue(client.getJobs().none { it.jobId == jobId })
  }

  @Test
  fun dbfsUploadIsReadBack() {
    val bytes = Random(1).nextBytes(500 * 1024)
    val file = File.createTempFile("dbfs", ".bin").apply { deleteOnExit(); writeBytes(bytes) }
    val progress = ProgressIndicator()
    client.uploadFile(file, "/FileStore/jars/a.bin", overwrite = true, progressIndicator = progress)
    assertEquals(1.0, progress.fraction)

    assertArrayEquals(bytes, DbfsInputStream(client, "/FileStore/jars/a.bin", 0).readBytes())
    assertEquals(10L, client.dbfsReadChunk("/FileStore/jars/a.bin", bytes.size - 10L, 100).bytesRead)
    assertEquals(bytes.size.toLong(), client.dbfsList("/FileStore/jars").single().fileSize)
  }

  @Test
  fun runtimesAndNodeTypesAreListed() {
    assertTrue(client.getClusterRuntimeVersions().all { it.key.isNotEmpty() && it.name.isNotEmpty() })
    assertTrue(client.getClusterNodeTypes().all { it.nodeTypeId.isNotEmpty() && it.description.isNotEmpty() })
  }

  @Test
  fun notebookIsImportedAndExported() {
    client.workspaceImport("/Users/me/n1", "print(1)".toByteArray(), DbNoteLanguage.PYTHON, overwrite = false)
    assertEquals(DbNoteLanguage.PYTHON, client.workspaceList("/Users/me").single().language)
    assertEquals("print(1)", client.workspaceExport("/Users/me/n1").decodeToString())
  }

  @Test
  fun commandGivesTextOrError() {
    val context = client.createContext("demo-cluster", "python")
    fun run(command: String): CommandResults? {
      val id = client.executeCommand("demo-cluster", context, "python", command)
      return waitFor({ client.getCommandStatus("demo-cluster", context, id) }) { it.status == "Finished" }.results
    }
    assertEquals("x", run("print(\"x\")")?.data)
    val error = run("raise ValueError()")
    assertEquals("error", error?.resultType)
    assertNotNull(error?.cause)

    client.destroyContext("demo-cluster", context)
    val e = assertThrows(RestResponseException::class.java) { client.executeCommand("demo-cluster", context, "python", "1") }
    assertNotNull(DatabricksClient.parseExecutionError(e.contentString))
  }

  @Test
  fun wrongTokenIsRefused() {
    val other = DatabricksClient(null, connection("wrong"))
    val e = assertThrows(RestResponseException::class.java) { other.getClusters() }
    assertEquals(403, e.statusCode)
    assertEquals("PERMISSION_DENIED", DatabricksClient.parseError(e.contentString)?.errorCode)
    assertFalse(other.checkConnection().isConnected)
    assertFalse(other.connectionStatus.isConnected)
    assertTrue(client.checkConnection().isConnected)
  }

  @Test
  fun unknownIdIsAnError() {
    val e = assertThrows(RestResponseException::class.java) { client.startCluster("nope") }
    assertEquals(400, e.statusCode)
    assertTrue(DatabricksClient.parseError(e.contentString)!!.message.contains("nope"))
  }
}
