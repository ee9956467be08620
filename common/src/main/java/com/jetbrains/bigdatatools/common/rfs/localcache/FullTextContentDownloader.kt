package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.view.GeneralContentTypeViewerBase
import java.io.File

/**
 * Downloads a remote file's whole content into a local copy. Subclasses (extension point [EP]) take
 * the files they accept and may give the copy an extension of its content.
 */
open class FullTextContentDownloader {
  open fun accept(fileInfo: FileInfo): Boolean = true

  /** The extension the local copy gets for its content, without the dot; empty keeps the remote name. */
  open fun contentExtension(fileInfo: FileInfo): String = ""

  fun download(fileInfo: FileInfo, target: File): File {
    target.parentFile.mkdirs()
    fileInfo.readStream(0, null).resultOrThrow().use { input -> target.outputStream().use { input.copyTo(it) } }
    return target
  }

  companion object {
    val EP = ExtensionPointName.create<FullTextContentDownloader>("com.intellij.bigdatatools.contentDownloader")

    private val cacheDir = File(System.getProperty("java.io.tmpdir"), "bdt-rfs")

    /**
     * Downloads [fileInfo] to `<tmp>/bdt-rfs/<driver id>/<remote path>`. A copy with a content
     * extension is named by the viewer that accepts its path, else `<name>.<extension>`. The copy
     * remembers its driver and remote path ([NotebookVirtualFile.setOrigin]).
     */
    fun createLocalCopy(fileInfo: FileInfo): File {
      val driver = fileInfo.driver
      val downloader = EP.extensionList.firstOrNull { it.accept(fileInfo) } ?: FullTextContentDownloader()
      val extension = downloader.contentExtension(fileInfo)
      val name = if (extension.isEmpty()) fileInfo.name
      else GeneralContentTypeViewerBase.EP.extensionList.firstOrNull { it.accept(driver, fileInfo.path) }?.getFileName(fileInfo)
           ?: "${fileInfo.name}.$extension"
      val dir = File(File(cacheDir, driver.externalId), fileInfo.path.parent?.stringRepresentation() ?: "")
      val file = downloader.download(fileInfo, File(dir, name))
      NotebookVirtualFile.setOrigin(file.path, driver.externalId, fileInfo.path.stringRepresentation())
      return file
    }
  }
}
