/*
 * Presents one workspace object as a file of the workspace tree: folders and repos list as
 * directories, notebooks open and read as their exported source, and any other object kind gives a
 * viewer error that readStream also returns. Delete removes the object on the service and drops
 * the parent's cached listing.
 */
package com.intellij.bigdatatools.databricks.rfs.workspace

import com.intellij.bigdatatools.databricks.model.ObjectInfo
import com.intellij.bigdatatools.databricks.model.ObjectType
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import java.io.ByteArrayInputStream
import java.io.InputStream

/** A workspace object; a notebook reads as its SOURCE export. */
class DatabricksWorkspaceFileInfo(private val workspaceDriver: DatabricksWorkspaceDriver, val info: ObjectInfo) : FileInfo {
  override val path: RfsPath = workspaceDriver.createRfsPath(info.path)

  override fun getName(): String = path.name

  override fun getDriver(): DatabricksWorkspaceDriver = workspaceDriver

  /**
   * A repo counts as a folder, so it can be browsed and take new folders and files.
   */
  override fun isDirectory() = info.objectType == ObjectType.DIRECTORY || info.objectType == ObjectType.REPO

  override fun isActionDeleteSupport() = !path.isRoot

  override fun isMkDirSupport() = isDirectory

  override fun isCreateFileSupport() = isDirectory

  override fun getOpenViewerError(): String? =
    if (isDirectory || info.objectType == ObjectType.NOTEBOOK) null else DbMessagesBundle.message("rfs.workspace.only.notebooks")

  override fun delete(): SafeResult<Unit> = SafeResult.of {
    workspaceDriver.client.workspaceDelete(DbRfsUtils.remote(path), true)
    workspaceDriver.fileInfoManager.invalidate(path.parent ?: path)
  }

  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> {
    // The elvis runs the export only when there is no viewer error; otherwise the error text
    // becomes the failure.
    val error = openViewerError ?: return SafeResult.of {
      // The whole export is loaded, then offset bytes are skipped; an offset past the end gives an
      // empty stream.
      ByteArrayInputStream(workspaceDriver.client.workspaceExport(DbRfsUtils.remote(path))).also { it.skip(offset) }
    }
    return ErrorResult(UnsupportedOperationException(error))
  }

  override fun equals(other: Any?) = other is DatabricksWorkspaceFileInfo && other.info == info

  override fun hashCode() = info.hashCode()

  override fun toString() = "DatabricksWorkspaceFileInfo(path=$path)"
}
