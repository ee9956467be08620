package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

/** Moves [fileInfo] to [toPath] of the same driver when run; [FileInfo.renameAsync] makes it. */
abstract class RemoteFsMoveTask(val fileInfo: FileInfo, val toPath: RfsPath) {
  /** Whether the files and sizes to move must be counted first for the progress. */
  abstract fun isNeedPrecalculate(): Boolean

  abstract fun run(context: RfsCopyMoveContext)
}
