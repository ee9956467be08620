package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.ConnectingConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.ReadyConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The file-info cache of a driver: the connection status, loaded infos and children by path, and
 * the listeners told of each load. A connection refresh empties it.
 */
class RfsFileInfoManager(private val driver: Driver) {
  @Volatile
  var connectionStatus: DriverConnectionStatus = ConnectingConnectionStatus
    private set

  private val infos = ConcurrentHashMap<RfsPath, SafeResult<FileInfo?>>()
  private val children = ConcurrentHashMap<RfsPath, SafeResult<RfsFileInfoChildren?>>()
  internal val listeners = CopyOnWriteArrayList<DriverRfsListener>()

  /**
   * Listens to the driver from the first load on, so a change its listeners hear from elsewhere (a composite
   * driver's parts) drops the cached entries too.
   */
  private val droppingOnChange by lazy {
    driver.addListener(object : DriverRfsListener {
      override fun nodeUpdated(path: RfsPath) = drop(path)
      override fun treeUpdated(path: RfsPath) = drop(path)
    })
  }

  fun driverRefreshStarted() {
    connectionStatus = ConnectingConnectionStatus
    infos.clear()
    children.clear()
  }

  fun driverRefreshFinished(status: ReadyConnectionStatus) {
    connectionStatus = status
    listeners.forEach { it.treeUpdated(driver.root) }
  }

  fun getCachedFileInfo(path: RfsPath): SafeResult<FileInfo?>? = infos[path]

  fun loadFileInfo(path: RfsPath, force: Boolean): SafeResult<FileInfo?> {
    droppingOnChange
    if (!force) infos[path]?.let { return it }
    val result = SafeResult.of { driver.doLoadFileInfo(path) }
    infos[path] = result
    listeners.forEach { it.fileInfoLoaded(path, result) }
    return result
  }

  fun loadChildren(path: RfsPath, force: Boolean): SafeResult<RfsFileInfoChildren?> {
    droppingOnChange
    if (!force) children[path]?.let { return it }
    val result = SafeResult.of<RfsFileInfoChildren?> { RfsFileInfoChildren(driver.doLoadChildren(path)) }
    result.result?.fileInfos?.forEach { infos[it.path] = OkResult(it) }
    children[path] = result
    listeners.forEach { it.childrenLoaded(path, result) }
    return result
  }

  /** Drops [path] and all below it, e.g. after a change made through the driver. */
  fun invalidate(path: RfsPath) {
    drop(path)
    listeners.forEach { it.nodeUpdated(path) }
  }

  private fun drop(path: RfsPath) {
    infos.keys.removeIf { it.startsWith(path) }
    children.keys.removeIf { it.startsWith(path) }
  }
}
