/*
 * Shares what the workspace and DBFS drivers have in common: both take connection data, icon and
 * client from the one DatabricksDriver, and both make folders through mkdir, which checks the path
 * and hands it to the subclass's mkdirs in the service's absolute form.
 */
package com.intellij.bigdatatools.databricks.rfs

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.Icon

/** One file tree of the connection behind [dbDriver] (workspace or DBFS), its paths absolute from an empty root. */
abstract class DatabricksPartDriver(project: Project?, protected val dbDriver: DatabricksDriver) : Driver(project, dbDriver.testConnection) {
  override val connectionData: DatabricksConnectionData get() = dbDriver.connectionData

  /**
   * An empty element list, which remote() turns into "/".
   */
  override val root = RfsPath(listOf(), true)

  override val icon: Icon get() = dbDriver.icon

  override val treeNodeBuilder = RfsDriverTreeNodeBuilder()

  override val isFileStorage = true

  override val isAvailableCopyThroughIoStreams = true

  val client: DatabricksClient get() = dbDriver.dataManager.client

  /** Makes the folder at [remotePath] with its missing parents. */
  protected abstract fun mkdirs(remotePath: String)

  override fun mkdir(path: RfsPath): Result<Unit> {
    if (path.isRoot) return Result.failure(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
    return runCatching {
      mkdirs(DbRfsUtils.remote(path))
      // The parent's cached listing is dropped so the new folder shows; a path with no parent
      // drops its own.
      fileInfoManager.invalidate(path.parent ?: path)
    }
  }
}
