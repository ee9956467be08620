/*
 * Presents one DBFS entry, as the service reports it, as a file of the DBFS tree: reads stream it
 * in chunks, delete and rename go to the service, and a delete drops the parent's cached listing
 * so the tree loads it again.
 */
package com.intellij.bigdatatools.databricks.rfs.dbfs

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.client.DbfsFileStatus
import com.intellij.bigdatatools.databricks.rfs.dbfs.task.DbfsMoveTask
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import java.io.BufferedInputStream
import java.io.InputStream

class DbfsFileInfo(private val dbfsDriver: DbfsDriver, val status: DbfsFileStatus) : FileInfo {
  override val path: RfsPath = RfsPath(RfsPath.parse(status.path).elements, true)

  val client: DatabricksClient get() = dbfsDriver.client

  override fun getName(): String = path.name

  override fun getDriver(): DbfsDriver = dbfsDriver

  override fun isDirectory() = status.isDir

  override fun getLength() = status.fileSize

  override fun getModificationTime() = status.modificationTime

  override fun isActionDeleteSupport() = !path.isRoot

  override fun isMoveSupport() = !path.isRoot

  override fun isCopySupport() = true

  override fun isMkDirSupport() = isDirectory

  override fun isCreateFileSupport() = isDirectory

  override fun delete(): SafeResult<Unit> = SafeResult.of {
    // The true flag asks for a recursive delete, so a folder goes with its content.
    client.dbfsDelete(DbRfsUtils.remote(path), true)
    // Runs only after the delete returned; a failure ends the block first and SafeResult carries
    // it.
    dbfsDriver.fileInfoManager.invalidate(path.parent ?: path)
  }

  /** Read in chunks of at most 1 MiB, one service call each. */
  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> =
    OkResult(BufferedInputStream(DbfsInputStream(client, DbRfsUtils.remote(path), offset), DbfsInputStream.MAX_LEN_READ.toInt()))

  /**
   * The move itself is done by the task, not here.
   */
  override fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask> = OkResult(DbfsMoveTask(this, newPath))

  /**
   * Two infos are equal when their service status is equal, so a reloaded entry with an unchanged
   * status matches the old one.
   */
  override fun equals(other: Any?) = other is DbfsFileInfo && other.status == status

  override fun hashCode() = status.hashCode()

  override fun toString() = "DbfsFileInfo(path=$path)"
}
