/*
 * Lets files of the local disk act as FileInfo objects of a driver, so the remote-file operations
 * can take them as sources. One shared LocalDriverManager holds one LocalDriver, and
 * createFileInfo wraps a File in a LocalFileInfo tied to it. LocalDriver lists a folder by turning
 * the RfsPath back into a string and reading it with File.listFiles. Each LocalFileInfo parses its
 * RfsPath from the File's path, and its delete and read calls return SafeResult, so failures come
 * back as ErrorResult instead of being thrown.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.local

import com.intellij.ui.IconManager
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.swing.Icon

/** The local disk as a driver, so that local files can be copied to remote ones. */
class LocalDriverManager private constructor() {
  private val driver = LocalDriver()

  /**
   * The file is made absolute first so its parsed path starts at the root; on a system whose paths
   * begin with "/", a relative "a/b" becomes the working directory's absolute path plus a, b.
   */
  fun createFileInfo(file: File): FileInfo = LocalFileInfo(driver, file.absoluteFile)

  companion object {
    private val instance = LocalDriverManager()

    @JvmStatic
    fun getInstance(): LocalDriverManager = instance
  }
}

class LocalDriver internal constructor() : Driver(null) {
  /** The local disk has no connection. */
  override val connectionData: ConnectionData get() = throw UnsupportedOperationException("The local disk has no connection")

  override val root = RfsPath(listOf(), true)

  override val presentableName: String = MessagesBundle.message("rfs.local.disk")

  override val icon: Icon = IconManager.BlankIcon

  override val treeNodeBuilder = RfsDriverTreeNodeBuilder()

  /**
   * listFiles gives null when the path is not a folder or cannot be read; orEmpty turns that into
   * no children rather than an error.
   */
  override fun doLoadChildren(rfsPath: RfsPath): List<FileInfo> =
    File(rfsPath.stringRepresentation()).listFiles().orEmpty().map { LocalFileInfo(this, it) }
}

class LocalFileInfo(private val localDriver: LocalDriver, val file: File) : FileInfo {
  /**
   * Example: "/tmp/x/y.txt" gives the elements tmp, x, y.txt, with isAbsolute true.
   */
  override val path: RfsPath = RfsPath.parse(file.path)

  override fun getName(): String = file.name

  override fun getDriver(): Driver = localDriver

  override fun isDirectory() = file.isDirectory

  override fun getLength() = file.length()

  override fun isActionDeleteSupport() = true

  /**
   * deleteRecursively returns false if any part could not be deleted; check turns that into an
   * exception, which SafeResult.of returns as an ErrorResult.
   */
  override fun delete(): SafeResult<Unit> = SafeResult.of { check(file.deleteRecursively()) { "Cannot delete $file" } }

  /**
   * The stream is opened at the start and advanced by offset; the caller owns it and must close
   * it, and a missing file gives an ErrorResult.
   */
  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> =
    SafeResult.of { FileInputStream(file).also { it.skip(offset) } }
}
