/*
 * Turns a virtual file into a `java.io.File` through its NIO path.
 */
package com.jetbrains.bigdatatools.common.rfs.util

import com.intellij.openapi.vfs.VirtualFile
import java.io.File

object RfsFileUtil {
  fun convertToIOFile(file: VirtualFile): File = file.toNioPath().toFile()
}
