/*
 * Reads a file in fixed-size chunks, Base64-encodes each chunk on its own and passes the text to
 * the handler in file order, while updating the optional progress indicator.
 */
package com.intellij.bigdatatools.databricks.util

import com.intellij.openapi.progress.ProgressIndicator
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Base64

object FileEncodeUtils {
  fun readByChunksEncodeToBase64(file: File,
                                 progressIndicator: ProgressIndicator?,
                                 bufferSize: Int = 191 * 1024,
                                 chunkHandler: (String) -> Unit) {
    val size = file.length()
    var bytesRead = 0L
    // use closes the stream even on the early return after cancellation.
    BufferedInputStream(FileInputStream(file), bufferSize).use { inputStream ->
      val encoder = Base64.getEncoder()
      var buffer = ByteArray(bufferSize)
      var read = inputStream.read(buffer)
      // The loop ends on the first read that does not fill the buffer, and that read is treated as
      // the last piece.
      while (read == buffer.size) {
        if (progressIndicator?.isCanceled == true) return
        chunkHandler(encoder.encodeToString(buffer))
        bytesRead += bufferSize
        // For a 400 KB file after one default chunk, the fraction is 191/400, about 0.48.
        progressIndicator?.fraction = bytesRead.toDouble() / size
        progressIndicator?.text2 = DbMessagesBundle.message("upload.progress.text", bytesRead / 1024, size / 1024)
        read = inputStream.read(buffer)
      }
      if (read > 0) {
        // Trimming keeps bytes left over from the previous chunk out of the last one. An empty
        // file reads -1 and skips this block.
        buffer = buffer.copyOf(read)
        chunkHandler(encoder.encodeToString(buffer))
        progressIndicator?.fraction = 1.0
      }
    }
  }
}
