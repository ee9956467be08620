package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.AutoScale
import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterNodeType
import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.model.JobInfo
import com.intellij.bigdatatools.databricks.model.JobRunInfo
import com.intellij.bigdatatools.databricks.model.JobSettings
import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.model.ObjectInfo
import com.intellij.bigdatatools.databricks.model.PoolInfo
import com.intellij.bigdatatools.databricks.model.RunParameters
import com.intellij.bigdatatools.databricks.model.SparkVersion
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.util.FileEncodeUtils
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringClient
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectingConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.serializer.BdtJson
import com.jetbrains.bigdatatools.common.settings.fields.CredentialsHolder
import com.squareup.moshi.Types
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64

/**
 * The Databricks REST API (2.0, and 1.2 for running commands) of one connection. Every call blocks;
 * an answer other than 2xx throws [RestResponseException] with the body.
 */
class DatabricksClient(project: Project?, private val connectionData: DatabricksConnectionData) : MonitoringClient {
  @Volatile
  override var connectionStatus: DriverConnectionStatus = ConnectingConnectionStatus
    private set

  /** The connection's address without a trailing slash; https when it names no scheme. */
  val baseUri: String
    get() = connectionData.uri.trim().trimEnd('/').let { if (it.contains("://")) it else "https://$it" }

  override fun checkConnection(): ReadyConnectionStatus {
    val status = ReadyConnectionStatus(runCatching { workspaceGetStatus("/") }.exceptionOrNull())
    connectionStatus = status
    return status
  }

  // Clusters

  fun getClusters(): List<ClusterInfo> = get<ClustersList>("2.0/clusters/list").clusters

  /** Returns the new cluster's id. */
  fun clusterCreate(cluster: ClusterInfo): String = post<CreatedIds>("2.0/clusters/create", cluster).clusterId ?: ""

  fun clusterEdit(cluster: ClusterInfo) = postIgnore("2.0/clusters/edit", cluster)

  fun startCluster(clusterId: String) = postIgnore("2.0/clusters/start", mapOf("cluster_id" to clusterId))

  /** Terminates the cluster; it stays in the list and can be started again. */
  fun stopCluster(clusterId: String) = postIgnore("2.0/clusters/delete", mapOf("cluster_id" to clusterId))

  fun deleteCluster(clusterId: String) = postIgnore("2.0/clusters/permanent-delete", mapOf("cluster_id" to clusterId))

  fun restartCluster(clusterId: String) = postIgnore("2.0/clusters/restart", mapOf("cluster_id" to clusterId))

  fun resizeCluster(clusterId: String, numWorkers: Int?, autoScale: AutoScale?) =
    postIgnore("2.0/clusters/resize", mapOf("cluster_id" to clusterId, "num_workers" to numWorkers, "autoscale" to autoScale))

  fun getClusterRuntimeVersions(): List<SparkVersion> = get<SparkVersions>("2.0/clusters/spark-versions").versions

  fun getClusterNodeTypes(): List<ClusterNodeType> = get<NodeTypes>("2.0/clusters/list-node-types").nodeTypes

  // Instance pools

  fun getPools(): List<PoolInfo> = get<PoolsInfo>("2.0/instance-pools/list").instance_pools

  fun createPool(pool: PoolInfo): String = post<CreatedIds>("2.0/instance-pools/create", pool).instancePoolId ?: ""

  fun editPool(pool: PoolInfo) = postIgnore("2.0/instance-pools/edit", pool)

  fun deletePool(poolId: String) = postIgnore("2.0/instance-pools/delete", mapOf("instance_pool_id" to poolId))

  // Jobs and runs

  /** Each job's [JobInfo.lastRunTime] is the start of its newest run among the latest 100 runs. */
  fun getJobs(): List<JobInfo> {
    val jobs = get<JobsInfo>("2.0/jobs/list").jobs
    val lastRuns = get<JobsRuns>("2.0/jobs/runs/list", "limit" to 100).runs
      .groupBy { it.jobId.toString() }.mapValues { (_, runs) -> runs.maxOf { it.startTime } }
    return jobs.map { it.copy(lastRunTime = lastRuns[it.jobId]) }
  }

  fun createJob(settings: JobSettings): String = post<CreatedIds>("2.0/jobs/create", settings).jobId ?: ""

  /** Replaces all settings of the job. */
  fun editJob(jobId: String, settings: JobSettings) = postIgnore("2.0/jobs/reset", mapOf("job_id" to jobId, "new_settings" to settings))

  fun deleteJob(jobId: String) = postIgnore("2.0/jobs/delete", mapOf("job_id" to jobId))

  /** Starts a run now; returns its id. */
  fun runJob(parameters: RunParameters): Long = post<CreatedIds>("2.0/jobs/run-now", parameters).runId ?: 0

  /** The newest runs of the job first, at most [limit]. */
  fun getJobRuns(jobId: String, limit: Int): List<JobRunInfo> = get<JobsRuns>("2.0/jobs/runs/list", "job_id" to jobId, "limit" to limit).runs

  // DBFS; paths are absolute, e.g. "/FileStore/a.txt"

  fun dbfsList(path: String): List<DbfsFileStatus> = get<DbfsFiles>("2.0/dbfs/list", "path" to path).files

  fun dbfsGetStatus(path: String): DbfsFileStatus = get("2.0/dbfs/get-status", "path" to path)

  fun dbfsMkdirs(path: String) = postIgnore("2.0/dbfs/mkdirs", mapOf("path" to path))

  fun dbfsDelete(path: String, recursive: Boolean) = postIgnore("2.0/dbfs/delete", mapOf("path" to path, "recursive" to recursive))

  fun dbfsMove(sourcePath: String, destinationPath: String) =
    postIgnore("2.0/dbfs/move", mapOf("source_path" to sourcePath, "destination_path" to destinationPath))

  /** At most 1 MiB a call; a read at or past the end gives 0 bytes. */
  fun dbfsReadChunk(path: String, offset: Long, length: Long): DbfsReadChunk =
    get("2.0/dbfs/read", "path" to path, "offset" to offset, "length" to length)

  /** Opens a file for writing; returns the handle for [dbfsAddBlock] and [dbfsCloseUploadFile]. */
  fun dbfsCreateFile(path: String, overwrite: Boolean): Long =
    post<CreatedIds>("2.0/dbfs/create", mapOf("path" to path, "overwrite" to overwrite)).handle ?: 0

  /** [base64Data] holds at most 1 MB of data. */
  fun dbfsAddBlock(handle: Long, base64Data: String) = postIgnore("2.0/dbfs/add-block", mapOf("handle" to handle, "data" to base64Data))

  fun dbfsCloseUploadFile(handle: Long) = postIgnore("2.0/dbfs/close", mapOf("handle" to handle))

  /** Writes the local file to [targetPath] block by block; the indicator shows the progress and can cancel. */
  fun uploadFile(file: File, targetPath: String, overwrite: Boolean, progressIndicator: ProgressIndicator?) {
    val handle = dbfsCreateFile(targetPath, overwrite)
    try {
      FileEncodeUtils.readByChunksEncodeToBase64(file, progressIndicator) { dbfsAddBlock(handle, it) }
    }
    finally {
      dbfsCloseUploadFile(handle)
    }
  }

  // Workspace

  fun workspaceList(path: String): List<ObjectInfo> = get<WorkspaceList>("2.0/workspace/list", "path" to path).objects

  fun workspaceGetStatus(path: String): ObjectInfo = get("2.0/workspace/get-status", "path" to path)

  fun workspaceMkdirs(path: String) = postIgnore("2.0/workspace/mkdirs", mapOf("path" to path))

  fun workspaceDelete(path: String, recursive: Boolean) = postIgnore("2.0/workspace/delete", mapOf("path" to path, "recursive" to recursive))

  /** Imports [content] as a SOURCE notebook in [language]. */
  fun workspaceImport(path: String, content: ByteArray, language: DbNoteLanguage, overwrite: Boolean) =
    postIgnore("2.0/workspace/import", mapOf("path" to path, "format" to "SOURCE", "language" to language.name,
                                              "content" to Base64.getEncoder().encodeToString(content), "overwrite" to overwrite))

  /** The notebook's SOURCE text. */
  fun workspaceExport(path: String): ByteArray =
    Base64.getDecoder().decode(get<WorkspaceExport>("2.0/workspace/export", "path" to path, "format" to "SOURCE").content)

  // Libraries of a cluster

  fun getLibraryStatuses(clusterId: String): List<LibraryFullStatus> =
    get<LibraryStatuses>("2.0/libraries/cluster-status", "cluster_id" to clusterId).statuses

  fun installLibraries(clusterId: String, libraries: List<Library>) =
    postIgnore("2.0/libraries/install", mapOf("cluster_id" to clusterId, "libraries" to libraries))

  /** Takes effect when the cluster restarts. */
  fun uninstallLibraries(clusterId: String, libraries: List<Library>) =
    postIgnore("2.0/libraries/uninstall", mapOf("cluster_id" to clusterId, "libraries" to libraries))

  // Commands (1.2); language is python, scala, sql or r

  /** Returns the new execution context's id. */
  fun createContext(clusterId: String, language: String): String =
    post<CreatedIds>("1.2/contexts/create", mapOf("clusterId" to clusterId, "language" to language)).id ?: ""

  fun destroyContext(clusterId: String, contextId: String) =
    postIgnore("1.2/contexts/destroy", mapOf("clusterId" to clusterId, "contextId" to contextId))

  /** Starts the command; returns its id for [getCommandStatus]. */
  fun executeCommand(clusterId: String, contextId: String, language: String, command: String): String =
    post<CreatedIds>("1.2/commands/execute",
                     mapOf("clusterId" to clusterId, "contextId" to contextId, "language" to language, "command" to command)).id ?: ""

  fun getCommandStatus(clusterId: String, contextId: String, commandId: String): CommandStatus =
    get("1.2/commands/status", "clusterId" to clusterId, "contextId" to contextId, "commandId" to commandId)

  fun cancelCommand(clusterId: String, contextId: String, commandId: String) =
    postIgnore("1.2/commands/cancel", mapOf("clusterId" to clusterId, "contextId" to contextId, "commandId" to commandId))

  // HTTP

  private inline fun <reified T> get(path: String, vararg query: Pair<String, Any?>): T {
    val parameters = query.filter { it.second != null }
      .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value.toString(), Charsets.UTF_8) }
    val uri = if (parameters.isEmpty()) path else "$path?$parameters"
    return BdtJson.fromJsonToClass(send(uri, null), T::class.java)
  }

  private inline fun <reified T> post(path: String, body: Any): T = BdtJson.fromJsonToClass(send(path, body), T::class.java)

  private fun postIgnore(path: String, body: Any) {
    send(path, body)
  }

  /** GET without a body, POST with one; returns the answer's body. */
  private fun send(path: String, body: Any?): String {
    val builder = HttpRequest.newBuilder(URI.create("$baseUri/api/$path")).timeout(REQUEST_TIMEOUT)
    CredentialsHolder.getSecret(connectionData, DatabricksConnectionData.TOKEN_ID_KEY)?.let {
      builder.header("Authorization", "Bearer $it")
    }
    if (body == null) builder.GET()
    else builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(toJson(body)))
    val response = httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() !in 200..299) throw RestResponseException(response.statusCode(), response.body())
    return response.body()
  }

  private fun toJson(body: Any): String = if (body is Map<*, *>) mapAdapter.toJson(body.filterValues { it != null }) else BdtJson.toJson(body)

  companion object {
    private val REQUEST_TIMEOUT = Duration.ofSeconds(60)

    private val httpClient: HttpClient =
      HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(20)).build()

    /** Writes the values of a request map by their own classes. */
    private val mapAdapter = BdtJson.moshi.adapter<Map<*, *>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    /** The 2.0 error body, or null when the content is not one. */
    fun parseError(content: String): DbError? = BdtJson.fromJsonToClassIfCan(content, DbError::class.java)

    /** The 1.2 error body, or null when the content is not one. */
    fun parseExecutionError(content: String): DbExecutionError? = BdtJson.fromJsonToClassIfCan(content, DbExecutionError::class.java)
  }
}
