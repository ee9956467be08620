/*
 * Moves one DBFS entry to a new path with a single client call. No size precalculation pass is
 * requested; the source length is reported to the copy-move context just before the move runs.
 */
package com.intellij.bigdatatools.databricks.rfs.dbfs.task

import com.intellij.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.util.prefixIfNot

class DbfsMoveTask(private val sourceFileInfo: DbfsFileInfo,
                   private val newPath: RfsPath) : RemoteFsMoveTask(sourceFileInfo, newPath) {
  override fun isNeedPrecalculate() = false

  override fun run(context: RfsCopyMoveContext) {
    // Both paths go through prefixIfNot("/") before use, so the context and the client receive the
    // same strings.
    val sourcePath = sourceFileInfo.path.stringRepresentation().prefixIfNot("/")
    val destPath = newPath.stringRepresentation().prefixIfNot("/")
    // Progress is announced before dbfsMove, so the context sees this file even if the client call
    // then fails.
    context.startProceedFile(sourcePath, destPath, sourceFileInfo.length)
    sourceFileInfo.client.dbfsMove(sourcePath, destPath)
  }
}
