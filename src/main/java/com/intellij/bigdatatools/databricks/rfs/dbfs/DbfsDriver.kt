package com.intellij.bigdatatools.databricks.rfs.dbfs

import com.intellij.bigdatatools.databricks.data.DatabricksDataManager
import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.DatabricksPartDriver
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.io.BufferedOutputStream
import java.io.OutputStream

/** The DBFS of the connection, with paths as DBFS has them ("/FileStore/a.txt"). */
class DbfsDriver(project: Project?, dbDriver: DatabricksDriver) : DatabricksPartDriver(project, dbDriver) {
  override val presentableName: String = DatabricksWrapFileInfo.DBFS_ROOT_PATH.name

  /** The connection's data manager; uploads go through it. */
  val dataManager: DatabricksDataManager get() = dbDriver.dataManager

  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> = client.dbfsList(DbRfsUtils.remote(rfsPath)).map { DbfsFileInfo(this, it) }

  override fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? =
    DbRfsUtils.nullIfNotFound { client.dbfsGetStatus(DbRfsUtils.remote(rfsPath)) }?.let { DbfsFileInfo(this, it) }

  override fun mkdirs(remotePath: String) = client.dbfsMkdirs(remotePath)

  /** Small writes are gathered into blocks of one read chunk (1 MiB), the most one block may hold. */
  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    BufferedOutputStream(DbfsOutputStream(client, DbRfsUtils.remote(rfsPath), overwrite), DbfsInputStream.MAX_LEN_READ.toInt())
}
