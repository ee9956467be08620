package com.intellij.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.databricks.client.CommandResults
import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.api.executor.PresentableException
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the cells of [noteFile] through the 1.2 command API, in one execution context on the
 * cluster kept on the file (made at the first run, made again when the file's cluster changed).
 * A cell's result goes to the cell through its execution listeners.
 */
class DbExecutionService(val driver: DatabricksDriver, val noteFile: NotebookVirtualFile, val project: Project) : Disposable {
  private val client get() = driver.dataManager.client
  private val runningCommands = ConcurrentHashMap<NotebookCell, String>()

  @Volatile var executionContextId: String? = null
    private set
  @Volatile var executionClusterId: String? = null
    private set

  val isAttachedAndConnected: Boolean
    get() = executionContextId != null && driver.fileInfoManager.connectionStatus.isConnected

  /** Blocks until the command ended: finished, failed or cancelled by [stopCell]. */
  fun runCell(cell: NotebookCell) {
    val marker = cell.marker.lowercase()
    if (marker == "md") return output(cell, cell.code, false)
    val language = if (marker.isEmpty()) defaultLanguage(cell) else marker
    if (DbNoteLanguage.entries.none { it.name.lowercase() == language }) {
      throw PresentableException(DbMessagesBundle.message("note.execution.unsupported.language", marker))
    }
    val (clusterId, contextId) = getOrCreateContext()
    val commandId = client.executeCommand(clusterId, contextId, language, cell.code)
    runningCommands[cell] = commandId
    try {
      while (true) {
        val status = client.getCommandStatus(clusterId, contextId, commandId)
        when (status.status) {
          "Finished", "Error" -> return output(cell, status.results)
          "Cancelled" -> return output(cell, DbMessagesBundle.message("note.execution.cancelled"), true)
        }
        Thread.sleep(POLL_MILLIS)
      }
    }
    finally {
      runningCommands.remove(cell)
    }
  }

  fun stopCell(cell: NotebookCell) {
    val commandId = runningCommands[cell] ?: return
    client.cancelCommand(executionClusterId ?: return, executionContextId ?: return, commandId)
  }

  /** Drops the context with its state; the next run makes a new one. */
  fun restartContext() = synchronized(this) {
    destroyExecutionContext(executionClusterId, executionContextId)
  }

  fun startCluster() {
    client.startCluster(requireClusterId())
    refreshClusters()
  }

  /** The cluster's contexts end with the restart. */
  fun restartCluster() {
    client.restartCluster(requireClusterId())
    executionContextId = null
    refreshClusters()
  }

  /** The current context is forgotten first, so the next run makes a new one even when the service no longer has it. */
  fun destroyExecutionContext(clusterId: String?, contextId: String?) {
    synchronized(this) { if (contextId == executionContextId) executionContextId = null }
    if (clusterId != null && contextId != null) client.destroyContext(clusterId, contextId)
  }

  override fun dispose() {
    val clusterId = executionClusterId
    val contextId = executionContextId ?: return
    executionContextId = null
    executeOnPooledThread { runCatching { destroyExecutionContext(clusterId, contextId) } }
  }

  private fun getOrCreateContext(): Pair<String, String> = synchronized(this) {
    val clusterId = requireClusterId()
    val contextId = executionContextId
    if (contextId != null && clusterId == executionClusterId) return clusterId to contextId
    val created = client.createContext(clusterId, DbNoteLanguage.SCALA.name.lowercase())
    executionClusterId = clusterId
    executionContextId = created
    clusterId to created
  }

  private fun requireClusterId(): String = DbFileUtils.getClusterId(noteFile)?.ifBlank { null }
                                           ?: throw PresentableException(DbMessagesBundle.message("dialog.message.please.select.cluster"))

  private fun refreshClusters() = driver.dataManager.let { it.updater.invokeRefreshModel(it.clusterModel) }

  private fun defaultLanguage(cell: NotebookCell): String =
    (cell.notebook?.let { DbNoteMapper.getDbDefaultLanguage(it) } ?: DbNoteLanguage.SCALA).name.lowercase()

  private fun output(cell: NotebookCell, results: CommandResults?) {
    if (results?.resultType == "error") return output(cell, listOfNotNull(results.summary, results.cause).joinToString("\n"), true)
    output(cell, formatResult(results), false)
  }

  private fun output(cell: NotebookCell, text: String, isError: Boolean) =
    cell.executionListeners.forEach { it.onOutput(cell, text, isError) }

  companion object {
    private const val POLL_MILLIS = 300L

    /** Text as it is; a table as tab-separated rows under its column names. */
    internal fun formatResult(results: CommandResults?): String = when (results?.resultType) {
      null -> ""
      "table" -> {
        val header = results.schema.orEmpty().joinToString("\t") { it["name"]?.toString().orEmpty() }
        val rows = (results.data as? List<*>).orEmpty().map { row -> (row as? List<*>).orEmpty().joinToString("\t") }
        (listOf(header) + rows).joinToString("\n")
      }
      else -> results.data?.toString().orEmpty()
    }
  }
}
