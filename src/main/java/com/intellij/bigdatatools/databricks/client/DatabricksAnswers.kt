package com.intellij.bigdatatools.databricks.client

import com.intellij.bigdatatools.databricks.model.ClusterInfo
import com.intellij.bigdatatools.databricks.model.ClusterNodeType
import com.intellij.bigdatatools.databricks.model.Library
import com.intellij.bigdatatools.databricks.model.SparkVersion
import com.squareup.moshi.Json

// Shapes of the service's answers that are not models of their own.

internal data class ClustersList(val clusters: List<ClusterInfo> = emptyList())

internal data class SparkVersions(val versions: List<SparkVersion> = emptyList())

internal data class NodeTypes(@Json(name = "node_types") val nodeTypes: List<ClusterNodeType> = emptyList())

internal data class DbfsFiles(val files: List<DbfsFileStatus> = emptyList())

internal data class WorkspaceExport(val content: String = "")

internal data class LibraryStatuses(@Json(name = "library_statuses") val statuses: List<LibraryFullStatus> = emptyList())

/** The id fields of the answers to create, run-now and the 1.2 calls; only the one of the call is set. */
internal data class CreatedIds(
  @Json(name = "cluster_id") val clusterId: String? = null,
  @Json(name = "instance_pool_id") val instancePoolId: String? = null,
  @Json(name = "job_id") val jobId: String? = null,
  @Json(name = "run_id") val runId: Long? = null,
  @Json(name = "handle") val handle: Long? = null,
  @Json(name = "id") val id: String? = null
)

/** One DBFS read: [data] is Base64 of [bytesRead] bytes. */
data class DbfsReadChunk(
  @Json(name = "bytes_read") val bytesRead: Long = 0,
  @Json(name = "data") val data: String = ""
)

data class DbfsFileStatus(
  @Json(name = "path") val path: String = "",
  @Json(name = "is_dir") val isDir: Boolean = false,
  @Json(name = "file_size") val fileSize: Long = 0,
  @Json(name = "modification_time") val modificationTime: Long = 0
)

/** [status] is one of PENDING, RESOLVING, INSTALLING, INSTALLED, FAILED, UNINSTALL_ON_RESTART. */
data class LibraryFullStatus(
  @Json(name = "library") val library: Library = Library(),
  @Json(name = "status") val status: String = ""
)

/**
 * A 1.2 command: [status] is Queued, Running, Cancelling, Finished, Cancelled or Error; [results]
 * is set once it is Finished.
 */
data class CommandStatus(
  @Json(name = "id") val id: String = "",
  @Json(name = "status") val status: String = "",
  @Json(name = "results") val results: CommandResults? = null
)

/**
 * [resultType] is text, table, image or error. A text result has its text in [data]; a table has
 * rows (lists) in [data] and its columns in [schema]; an error has [summary] and [cause].
 */
data class CommandResults(
  @Json(name = "resultType") val resultType: String = "",
  @Json(name = "data") val data: Any? = null,
  @Json(name = "schema") val schema: List<Map<String, Any?>>? = null,
  @Json(name = "summary") val summary: String? = null,
  @Json(name = "cause") val cause: String? = null
)

/** The error body of the 2.0 API. */
data class DbError(
  @Json(name = "error_code") val errorCode: String,
  @Json(name = "message") val message: String = ""
)

/** The error body of the 1.2 command API. */
data class DbExecutionError(@Json(name = "error") val error: String)
