// Stand-in for the IDE host's virtual files: a file of the local disk.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Path

class VirtualFile(private val file: File) {
  /**
   * Windows paths keep backslashes here, unlike the IDE host's, which always use forward slashes.
   */
  val path: String get() = file.path
  val name: String get() = file.name
  val extension: String? get() = file.extension.ifEmpty { null }

  fun toNioPath(): Path = file.toPath()

  fun contentsToByteArray(): ByteArray = file.readBytes()

  fun setBinaryContent(content: ByteArray) = file.writeBytes(content)

  override fun equals(other: Any?) = other is VirtualFile && other.path == path
  override fun hashCode() = path.hashCode()
  override fun toString() = path
}

class LocalFileSystem private constructor() {
  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFile(file.absoluteFile) else null

  fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
