package com.intellij.bigdatatools.databricks.rfs.dbfs

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.rfs.DatabricksConnectionData
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.BufferedOutputStream
import java.io.OutputStream
import javax.swing.Icon

/** The DBFS of the connection, with paths as DBFS has them ("/FileStore/a.txt"). */
class DbfsDriver(project: Project?, private val dbDriver: DatabricksDriver) : Driver(project, dbDriver.testConnection) {
  override val connectionData: DatabricksConnectionData get() = dbDriver.connectionData

  override val root = RfsPath(listOf(), true)

  override val presentableName: String = DatabricksWrapFileInfo.DBFS_ROOT_PATH.name

  override val icon: Icon get() = dbDriver.icon

  override val treeNodeBuilder = RfsDriverTreeNodeBuilder()

  override val isFileStorage = true

  override val isAvailableCopyThroughIoStreams = true

  /** The connection's data manager; uploads go through it. */
  val dataManager: DatabricksDataManager get() = dbDriver.dataManager

  val client: DatabricksClient get() = dataManager.client

  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> = client.dbfsList(DbRfsUtils.remote(rfsPath)).map { DbfsFileInfo(this, it) }

  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? =
    DbRfsUtils.nullIfNotFound { client.dbfsGetStatus(DbRfsUtils.remote(rfsPath)) }?.let { DbfsFileInfo(this, it) }

  override fun mkdir(path: RfsPath): Result<Unit> {
    if (path.isRoot) return Result.failure(IllegalArgumentException(MessagesBundle.message("rfs.cant.mkdir.over.root")))
    return runCatching {
      client.dbfsMkdirs(DbRfsUtils.remote(path))
      fileInfoManager.invalidate(path.parent ?: path)
    }
  }

  /** Small writes are gathered into blocks of one read chunk (1 MiB), the most one block may hold. */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    BufferedOutputStream(DbfsOutputStream(client, DbRfsUtils.remote(rfsPath), overwrite), DbfsInputStream.MAX_LEN_READ.toInt())
}
