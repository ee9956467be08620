package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult

/**
 * Told of what a driver's file-info cache loads. Called on the thread that loaded it.
 */
interface DriverRfsListener {
  /** [path] changed (its cache entry was dropped); a view reloads it with `force = true`. */
  fun nodeUpdated(path: RfsPath) {}

  fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo?>) {}

  fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren?>) {}

  /** Everything under [path] (the root after a connection refresh) may have changed. */
  fun treeUpdated(path: RfsPath) {}
}
