package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

/** Tells which local file name a remote file of the paths it accepts opens under, and so which editor shows it. */
abstract class GeneralContentTypeViewerBase {
  abstract fun accept(driver: Driver, rfsPath: RfsPath): Boolean

  abstract fun getFileName(fileInfo: FileInfo): String

  companion object {
    val EP = ExtensionPointName.create<GeneralContentTypeViewerBase>("com.intellij.bigdatatools.contentViewer")
  }
}
