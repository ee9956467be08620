/*
 * Presents a file from either underlying tree, DBFS or the workspace, inside the single tree of a
 * DatabricksDriver. Its path is the source path under a fixed "DBFS" or "Workspace" root.
 * renameAsync removes that leading element again before delegating. Nearly every property and
 * operation forwards unchanged to the wrapped source; only the path, the root name, the driver,
 * toString and equality are handled here. Equality and hashing depend solely on the wrapped
 * source, so two wrappers of equal sources are interchangeable in sets and maps.
 */
package com.intellij.bigdatatools.databricks.rfs.main

import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import java.io.InputStream
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly

/**
 * This file info is a wrapper for the origin DBFS and Databricks filesystem.
 */
class DatabricksWrapFileInfo(private val dbDriver: DatabricksDriver,
                             val sourceFileInfo: FileInfo) : FileInfo {
  /**
   * The path is computed once at construction. A DbfsFileInfo source gets the DBFS root and any
   * other source gets the workspace root, so the source type decides the branch.
   */
  override val path: RfsPath = run {
    val prefixRfsPath = if (sourceFileInfo is DbfsFileInfo) DBFS_ROOT_PATH else WORKSPACE_ROOT_PATH
    sourceFileInfo.path.replacePrefix(0, prefixRfsPath)
  }

  override fun getExternalPath() = sourceFileInfo.externalPath

  @TestOnly
  override fun getInnerId() = sourceFileInfo.innerId

  override fun isActionDeleteSupport() = sourceFileInfo.isActionDeleteSupport

  override fun isCopySupport() = sourceFileInfo.isCopySupport

  override fun isDirectory() = sourceFileInfo.isDirectory

  override fun isFile() = sourceFileInfo.isFile

  override fun isMoveSupport() = sourceFileInfo.isMoveSupport

  override fun isSymbolicLink() = sourceFileInfo.isSymbolicLink

  override fun isSynthetic() = sourceFileInfo.isSynthetic

  override fun getLength() = sourceFileInfo.length

  override fun getModificationTime() = sourceFileInfo.modificationTime

  override fun getPermission() = sourceFileInfo.permission

  override fun delete() = sourceFileInfo.delete()

  override fun deleteAsync() = sourceFileInfo.deleteAsync()

  override fun getCopyFormatsFor(targetDriver: Driver) = sourceFileInfo.getCopyFormatsFor(targetDriver)

  @Nls
  override fun getOpenViewerError() = sourceFileInfo.openViewerError

  override fun isCreateFileSupport(): Boolean = sourceFileInfo.isCreateFileSupport

  override fun isMetaInfoSupport(): Boolean = sourceFileInfo.isMetaInfoSupport

  override fun isMkDirSupport() = sourceFileInfo.isMkDirSupport

  @NlsSafe
  override fun nameForDriver(driver: Driver, exportFormat: ExportFormat?): String {
    return sourceFileInfo.nameForDriver(driver, exportFormat)
  }

  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> {
    return sourceFileInfo.readStream(offset, exportFormat)
  }

  /**
   * At the root of its own tree, a source is named after its branch. A root of any other source
   * type, and every non-root entry, keeps the source's own name.
   */
  override fun getName(): String = when {
    sourceFileInfo.path.isRoot && sourceFileInfo is DbfsFileInfo -> DBFS_PREFIX
    sourceFileInfo.path.isRoot && sourceFileInfo is DatabricksWorkspaceFileInfo -> WORKSPACE_PREFIX
    else -> sourceFileInfo.name
  }

  /**
   * This returns the combining driver rather than the source's own driver, so the entry is treated
   * as part of the combined tree.
   */
  override fun getDriver(): Driver = dbDriver

  override fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask> {
    // The new path arrives in combined form, such as Workspace/x/y. Dropping one leading element
    // gives x/y in the source's own tree.
    return sourceFileInfo.renameAsync(newPath.dropPrefix(1), overwrite)
  }

  override fun toString(): String {
    return "DatabricksWrapFileInfo(path=$path)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DatabricksWrapFileInfo) return false
    // The dbDriver is ignored, which keeps equals consistent with hashCode below.
    return sourceFileInfo == other.sourceFileInfo
  }

  override fun hashCode(): Int {
    return sourceFileInfo.hashCode()
  }

  companion object {
    /**
     * Both roots are absolute, single-element paths whose element matches the prefix names that
     * getName returns for roots.
     */
    val DBFS_ROOT_PATH = RfsPath(listOf("DBFS"), isAbsolute = true)


    val WORKSPACE_ROOT_PATH = RfsPath(listOf("Workspace"), isAbsolute = true)

    private const val DBFS_PREFIX = "DBFS"
    const val WORKSPACE_PREFIX = "Workspace"
  }
}
