package com.intellij.bigdatatools.databricks.util

import com.intellij.openapi.progress.ProgressIndicator
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Base64

object FileEncodeUtils {
  /**
   * Each chunk is Base64-encoded on its own, so every string carries its own padding; an empty
   * file produces no chunk.
   */
  fun readByChunksEncodeToBase64(file: File,
                                 progressIndicator: ProgressIndicator?,
                                 bufferSize: Int = 191 * 1024,
                                 chunkHandler: (String) -> Unit) {
    val size = file.length()
    var red = 0L
    BufferedInputStream(FileInputStream(file), bufferSize).use { inputStream ->
      val encoder = Base64.getEncoder()
      var buffer = ByteArray(bufferSize)
      var read = inputStream.read(buffer)
      while (read == buffer.size) {
        // Cancelling stops before the next chunk is handed over.
        if (progressIndicator?.isCanceled == true) return
        val encodeToString = encoder.encodeToString(buffer)
        chunkHandler(encodeToString)
        red += bufferSize
        progressIndicator?.fraction = red.toDouble() / size
        progressIndicator?.text2 = DbMessagesBundle.message("upload.progress.text", red / 1024, size / 1024)
        read = inputStream.read(buffer)
      }
      if (read > 0) {
        // Trim so only the bytes actually read are encoded.
        buffer = buffer.copyOf(read)
        val encodeToString = encoder.encodeToString(buffer)
        chunkHandler(encodeToString)
        progressIndicator?.fraction = 1.0
      }
    }
  }
}
