package com.intellij.bigdatatools.databricks.rfs.workspace

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import javax.swing.Icon

/**
 * The workspace of the connection: folders and notebooks, with paths relative to the workspace root.
 * Writing a file imports it as a SOURCE notebook; a name ending in a notebook extension loses it.
 */
class DatabricksWorkspaceDriver(project: Project?, private val dbDriver: DatabricksDriver) : Driver(project, dbDriver.testConnection) {
  override val connectionData: DatabricksConnectionData get() = dbDriver.connectionData

  override val root = RfsPath(listOf(), true)

  override val presentableName: String = DatabricksWrapFileInfo.WORKSPACE_PREFIX

  override val icon: Icon get() = dbDriver.icon

  override val treeNodeBuilder = RfsDriverTreeNodeBuilder()

  override val isFileStorage = true

  override val isAvailableCopyThroughIoStreams = true

  val client: DatabricksClient get() = dbDriver.dataManager.client

  /** "/Users/a/note" or "Users/a/note/" as an absolute path. */
  fun createRfsPath(path: String): RfsPath = RfsPath(RfsPath.parse(path).elements, true)

  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> =
    client.workspaceList(DbRfsUtils.remote(rfsPath)).map { DatabricksWorkspaceFileInfo(this, it) }

  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? =
    DbRfsUtils.nullIfNotFound { client.workspaceGetStatus(DbRfsUtils.remote(rfsPath)) }?.let { DatabricksWorkspaceFileInfo(this, it) }

  override fun mkdir(path: RfsPath): Result<Unit> {
    if (path.isRoot) return Result.failure(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
    return runCatching {
      client.workspaceMkdirs(DbRfsUtils.remote(path))
      fileInfoManager.invalidate(path.parent ?: path)
    }
  }

  /** The bytes are imported when the stream closes. */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    object : ByteArrayOutputStream() {
      override fun close() = importSource(rfsPath, toByteArray(), overwrite)
    }

  /**
   * An existing notebook keeps its language; a new one takes it from the name's extension, else
   * from the source header line.
   */
  private fun importSource(path: RfsPath, content: ByteArray, overwrite: Boolean) {
    val extension = path.name.substringAfterLast('.', "").lowercase()
    val target = if (extension in NOTE_EXTENSIONS) path.parent?.child(path.name.substringBeforeLast('.')) ?: path else path
    val remotePath = DbRfsUtils.remote(target)
    val language = DbRfsUtils.nullIfNotFound { client.workspaceGetStatus(remotePath) }?.language
                   ?: EXTENSION_LANGUAGES[extension]
                   ?: HEADER_LANGUAGES[String(content.take(64).toByteArray()).lineSequence().first().trim()]
                   ?: throw IllegalArgumentException(DbMessagesBundle.message("rfs.workspace.not.notebook", path.name))
    client.workspaceImport(remotePath, content, language, overwrite)
  }

  companion object {
    private val EXTENSION_LANGUAGES = mapOf("py" to DbNoteLanguage.PYTHON, "scala" to DbNoteLanguage.SCALA,
                                            "sql" to DbNoteLanguage.SQL, "r" to DbNoteLanguage.R)
    private val NOTE_EXTENSIONS = EXTENSION_LANGUAGES.keys + "inote"
    private val HEADER_LANGUAGES = mapOf("# Databricks notebook source" to DbNoteLanguage.PYTHON,
                                         "// Databricks notebook source" to DbNoteLanguage.SCALA,
                                         "-- Databricks notebook source" to DbNoteLanguage.SQL)
  }
}
