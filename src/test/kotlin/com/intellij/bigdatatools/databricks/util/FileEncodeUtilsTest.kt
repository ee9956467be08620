/*
 * Checks that readByChunksEncodeToBase64 splits a file into base64 strings, each holding at most
 * the buffer size in raw bytes, passed to the callback in file order. It also checks that the
 * method drives a progress indicator and stops once that indicator is cancelled. A buffer of 8
 * lets tiny files in the JUnit temporary directory cross chunk boundaries.
 */
package com.intellij.bigdatatools.databricks.util

import com.intellij.openapi.progress.ProgressIndicator
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.Base64

class FileEncodeUtilsTest {
  @TempDir
  lateinit var dir: File

  private fun chunksOf(bytes: ByteArray, indicator: ProgressIndicator? = null): List<String> {
    val file = File(dir, "data.bin").apply { writeBytes(bytes) }
    val chunks = mutableListOf<String>()
    FileEncodeUtils.readByChunksEncodeToBase64(file, indicator, bufferSize = 8) { chunks.add(it) }
    return chunks
  }

  @Test
  fun `two full chunks and a remainder decode back to the file`() {
    // With 19 bytes and an 8-byte buffer the split is 8 + 8 + 3: three chunks, the last one short.
    val bytes = ByteArray(19) { it.toByte() }
    val indicator = ProgressIndicator()
    val chunks = chunksOf(bytes, indicator)
    assertEquals(3, chunks.size)
    val decoded = chunks.map { Base64.getDecoder().decode(it) }
    assertEquals(listOf(8, 8, 3), decoded.map { it.size })
    assertArrayEquals(bytes, decoded.reduce { a, b -> a + b })
    // Once the whole file is read, the fraction is exactly 1.0.
    assertEquals(1.0, indicator.fraction)
    assertTrue(indicator.text2!!.isNotEmpty())
  }

  @Test
  fun `an empty file gives no chunk`() {
    assertEquals(emptyList<String>(), chunksOf(ByteArray(0)))
  }

  @Test
  fun `a cancelled indicator stops before the first chunk`() {
    // The indicator is cancelled before the call, so no chunk is produced although the file has 20
    // bytes.
    val indicator = ProgressIndicator().apply { cancel() }
    assertEquals(emptyList<String>(), chunksOf(ByteArray(20), indicator))
  }
}
