/*
 * Chooses a viewer for paths in the Workspace branch of the combined tree. The viewed file is
 * named after the entry plus the notebook file type's default extension.
 */
package com.intellij.bigdatatools.databricks.rfs.localcache

import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.zeppelin.inote.file.INoteFileType
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.view.GeneralContentTypeViewerBase

class NoteContentTypeViewer : GeneralContentTypeViewerBase() {
  /**
   * Only the first path element is compared, so any depth under "Workspace" matches, while an
   * empty path gives null and is rejected.
   */
  override fun accept(driver: Driver, rfsPath: RfsPath): Boolean = rfsPath.elements.firstOrNull() == DatabricksWrapFileInfo.WORKSPACE_PREFIX
  /**
   * An entry named "report" is shown as "report." followed by the default extension.
   */
  override fun getFileName(fileInfo: FileInfo): String = fileInfo.name + "." + INoteFileType.defaultExtension
}
