package com.jetbrains.bigdatatools.common.rfs.copypaste.model

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.util.MessagesBundle

/** The progress of a copy or move; the files tell it which one they proceed with. */
class RfsCopyMoveContext(private val indicator: ProgressIndicator?) {
  fun startProceedFile(source: String, dest: String, length: Long) {
    indicator?.text = MessagesBundle.message("rfs.copy.progress", source, dest)
    indicator?.text2 = MessagesBundle.message("rfs.copy.progress.size", length)
  }
}
