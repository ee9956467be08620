package com.intellij.bigdatatools.databricks.rfs.workspace

import com.intellij.bigdatatools.databricks.model.DbNoteLanguage
import com.intellij.bigdatatools.databricks.note.executor.DbNoteMapper
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.DatabricksPartDriver
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.zeppelin.file.NotebookFileUtil
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * The workspace of the connection: folders and notebooks, with paths relative to the workspace root.
 * Writing a file imports it as a SOURCE notebook; a name ending in a notebook extension loses it.
 */
class DatabricksWorkspaceDriver(project: Project?, dbDriver: DatabricksDriver) : DatabricksPartDriver(project, dbDriver) {
  override val presentableName: String = DatabricksWrapFileInfo.WORKSPACE_PREFIX

  /** "/Users/a/note" or "Users/a/note/" as an absolute path. */
  fun createRfsPath(path: String): RfsPath = RfsPath(RfsPath.parse(path).elements, true)

  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> =
    client.workspaceList(DbRfsUtils.remote(rfsPath)).map { DatabricksWorkspaceFileInfo(this, it) }

  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? =
    DbRfsUtils.nullIfNotFound { client.workspaceGetStatus(DbRfsUtils.remote(rfsPath)) }?.let { DatabricksWorkspaceFileInfo(this, it) }

  override fun mkdirs(remotePath: String) = client.workspaceMkdirs(remotePath)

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
                   ?: DbNoteMapper.getDbDefaultLanguage(NotebookFileUtil.parse(String(content, Charsets.UTF_8)))
                   ?: throw IllegalArgumentException(DbMessagesBundle.message("rfs.workspace.not.notebook", path.name))
    client.workspaceImport(remotePath, content, language, overwrite)
  }

  companion object {
    private val EXTENSION_LANGUAGES = mapOf("py" to DbNoteLanguage.PYTHON, "scala" to DbNoteLanguage.SCALA,
                                            "sql" to DbNoteLanguage.SQL, "r" to DbNoteLanguage.R)
    private val NOTE_EXTENSIONS = EXTENSION_LANGUAGES.keys + "inote"
  }
}
