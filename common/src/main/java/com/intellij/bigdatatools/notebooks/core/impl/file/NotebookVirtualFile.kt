package com.intellij.bigdatatools.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * A notebook opened from [originFile]. Its attributes are kept by the file's path, so they stay
 * with the file while the program runs, also after the editor is closed and opened again.
 */
class NotebookVirtualFile(val originFile: VirtualFile) {
  val name: String get() = originFile.name
  private val fileKey: String get() = key(originFile.path)

  fun getAttribute(key: String): String? = attributes[fileKey]?.get(key)

  fun setAttribute(key: String, value: String) {
    attributes.getOrPut(fileKey) { ConcurrentHashMap() }[key] = value
  }

  /** The id of the driver the notebook was opened from, when it is a local copy of a remote notebook. */
  val driverId: String? get() = getAttribute(DRIVER_KEY)

  /** The notebook's path on that driver. */
  val remotePath: String? get() = getAttribute(REMOTE_PATH_KEY)

  companion object {
    private const val DRIVER_KEY = "driverId"
    private const val REMOTE_PATH_KEY = "remotePath"
    private val attributes = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>()

    private fun key(path: String) = File(path).absoluteFile.normalize().path

    /** Called by whoever makes [localPath] as a local copy of the notebook at [remotePath] of driver [driverId]. */
    fun setOrigin(localPath: String, driverId: String, remotePath: String) {
      attributes.getOrPut(key(localPath)) { ConcurrentHashMap() }.putAll(mapOf(DRIVER_KEY to driverId, REMOTE_PATH_KEY to remotePath))
    }
  }
}
