/*
 * Reads a remote file through the client in chunks, decoding each Base64 payload and advancing a
 * running offset so each read continues where the last one stopped.
 */
package com.intellij.bigdatatools.databricks.rfs.dbfs

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import java.io.InputStream
import java.util.Base64
import kotlin.math.min

class DbfsInputStream(val client: DatabricksClient,
                      val path: String,
                      initOffset: Long) : InputStream() {
  companion object {
    const val MAX_LEN_READ: Long = 1024L * 1024L
  }

  private val decoder = Base64.getDecoder()

  private var readOffset: Long = initOffset

  override fun read(buffer: ByteArray): Int {
    return read(buffer, 0, buffer.size)
  }

  override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
    if (length == 0)
      return 0
    var downloaded = 0
    while (downloaded < length) {
      // Each request asks for the space still left, capped by MAX_LEN_READ; for example, a length
      // of 3000000 first requests 1048576 bytes.
      val realDownloadLen = min((length - downloaded).toLong(), MAX_LEN_READ)
      val readChunk = client.dbfsReadChunk(path, readOffset, realDownloadLen)
      val readBytes = decoder.decode(readChunk.data)
      readOffset += readChunk.bytesRead
      var writeOffset = offset + downloaded
      // Copy the chunk into the buffer without writing past its end
      (writeOffset until (writeOffset + readChunk.bytesRead).coerceAtMost(buffer.size.toLong())).forEach {
        buffer[it.toInt()] = readBytes[(it - writeOffset).toInt()]
      }

      val readCount = readChunk.bytesRead.toInt()
      // A zero-byte chunk ends the loop, so a short count is returned at end of file.
      if (readCount == 0)
        break
      downloaded += readCount
    }
    return if (downloaded == 0) -1 else downloaded
  }

  override fun read(): Int {
    val buffer = ByteArray(1)
    val count = read(buffer)
    // Masking with 0xFF maps signed bytes to 0..255, keeping -1 for end of stream.
    return if (count <= 0) -1 else buffer[0].toInt() and 0xFF
  }
}
