/*
 * Uploads a file by opening a remote handle at construction, sending each write as one
 * Base64-encoded block and closing the handle on close, so every write must come before close.
 */
package com.intellij.bigdatatools.databricks.rfs.dbfs

import com.intellij.bigdatatools.databricks.client.DatabricksClient
import java.io.OutputStream
import java.util.Base64

class DbfsOutputStream(val client: DatabricksClient,
                       stringPath: String,
                       overwrite: Boolean) : OutputStream() {

  private val handle = client.dbfsCreateFile(stringPath, overwrite)

  private val encoder = Base64.getEncoder()

  override fun close() {
    client.dbfsCloseUploadFile(handle)
  }

  override fun write(bytes: ByteArray) {
    client.dbfsAddBlock(handle, encoder.encodeToString(bytes))
  }

  override fun write(bytes: ByteArray, offset: Int, length: Int) {
    // Copies just the requested slice, so only those bytes are encoded and sent.
    val destination = ByteArray(length)
    bytes.copyInto(destination, 0, offset, offset + length)
    write(destination)
  }

  override fun write(b: Int) {
    write(byteArrayOf(b.toByte()))
  }
}
