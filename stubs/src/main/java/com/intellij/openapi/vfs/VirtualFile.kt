// Stand-in for the IDE host's virtual files: a file of the local disk, with user data.
package com.intellij.openapi.vfs

import com.intellij.openapi.util.UserDataHolderBase
import java.io.File
import java.nio.file.Path

open class VirtualFile(private val file: File) : UserDataHolderBase() {
  open val path: String get() = file.path
  open val name: String get() = file.name
  open val extension: String? get() = file.extension.ifEmpty { null }
  open val isDirectory: Boolean get() = file.isDirectory

  open fun toNioPath(): Path = file.toPath()

  open fun contentsToByteArray(): ByteArray = file.readBytes()

  open fun setBinaryContent(content: ByteArray) = file.writeBytes(content)

  override fun equals(other: Any?) = other is VirtualFile && other.javaClass == javaClass && other.path == path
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
