package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoManager
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import java.io.FileInputStream
import java.io.OutputStream
import javax.swing.Icon

/**
 * A remote file system of a connection. Subclasses load infos and children (`doLoad*`); callers go
 * through [getFileStatus] and [listStatus], which keep the results in [fileInfoManager].
 * [testConnection] marks a driver made only to check a connection from the settings form.
 */
abstract class Driver(val project: Project?, val testConnection: Boolean = false) : Disposable {
  abstract val connectionData: ConnectionData

  abstract val root: RfsPath

  abstract val presentableName: String

  abstract val icon: Icon

  abstract val treeNodeBuilder: RfsDriverTreeNodeBuilder

  open val isFileStorage: Boolean = false

  open val isAvailableCopyThroughIoStreams: Boolean = false

  val externalId: String get() = connectionData.innerId

  val fileInfoManager: RfsFileInfoManager = RfsFileInfoManager(this)

  /** Empties the cache, checks the connection and keeps its status; never throws. */
  fun refreshConnection(calledByUser: Boolean): ReadyConnectionStatus {
    fileInfoManager.driverRefreshStarted()
    val status = try {
      innerRefreshConnection(calledByUser)
    }
    catch (t: Throwable) {
      ReadyConnectionStatus(t)
    }
    fileInfoManager.driverRefreshFinished(status)
    return status
  }

  /** Connected when the root loads. */
  open fun innerRefreshConnection(calledByUser: Boolean): ReadyConnectionStatus = try {
    doLoadFileInfo(root)
    ReadyConnectionStatus(null)
  }
  catch (t: Throwable) {
    ReadyConnectionStatus(t)
  }

  abstract fun doLoadChildren(rfsPath: RfsPath): List<FileInfo>

  /** The root is a folder named after the driver; any other path is looked up among its parent's children. */
  open fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? {
    val parent = rfsPath.parent ?: return RootFileInfo(this, rfsPath)
    return doLoadChildren(parent).firstOrNull { it.path == rfsPath }
  }

  /** The children, null when the path has none to list. */
  open fun doListStatus(rfsPath: RfsPath): List<FileInfo>? = doLoadChildren(rfsPath)

  open fun getHomeUri(): String = root.stringRepresentation()

  open fun getHomeInfo(): SafeResult<FileInfo?> = getFileStatus(root)

  open fun getFileStatus(path: RfsPath, force: Boolean = false): SafeResult<FileInfo?> = fileInfoManager.loadFileInfo(path, force)

  fun listStatus(path: RfsPath, force: Boolean = false): SafeResult<RfsFileInfoChildren?> = fileInfoManager.loadChildren(path, force)

  open fun getCachedFileInfo(rfsPath: RfsPath): SafeResult<FileInfo?>? = fileInfoManager.getCachedFileInfo(rfsPath)

  /** An error message for a path this driver cannot hold, null when it is valid. */
  open fun validatePath(path: RfsPath): String? = null

  open fun mkdir(path: RfsPath): Result<Unit> = Result.failure(UnsupportedOperationException("mkdir"))

  open fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    throw UnsupportedOperationException("write")

  /** A write stream; the cached parent is dropped when the stream closes. */
  fun createWriteStream(rfsPath: RfsPath, overwrite: Boolean = true, create: Boolean = true): OutputStream {
    val stream = doCreateWriteStream(rfsPath, overwrite, create)
    return object : OutputStream() {
      override fun write(b: Int) = stream.write(b)
      override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)
      override fun flush() = stream.flush()
      override fun close() {
        stream.close()
        fileInfoManager.invalidate(rfsPath.parent ?: rfsPath)
      }
    }
  }

  /** Writes the local file's bytes to [toPath]; storages that convert formats override it. */
  open fun importFile(toPath: RfsPath, inputStream: FileInputStream, exportFormat: ExportFormat?) {
    createWriteStream(toPath).use { inputStream.copyTo(it) }
  }

  open fun addListener(listener: DriverRfsListener) {
    fileInfoManager.listeners += listener
  }

  open fun removeListener(listener: DriverRfsListener) {
    fileInfoManager.listeners -= listener
  }

  open fun hasMetaInfo(rfsPath: RfsPath, project: Project): Boolean = false

  open fun getMetaFileInfo(fileInfo: FileInfo, project: Project): SafeResult<List<SchemaInfoPart>?> = OkResult(null)

  override fun dispose() {}
}

/** The synthetic folder shown for a driver's root. */
private class RootFileInfo(private val driver: Driver, override val path: RfsPath) : FileInfo {
  override fun getName() = driver.presentableName
  override fun getDriver() = driver
  override fun isDirectory() = true
  override fun isSynthetic() = true
}
