package com.jetbrains.bigdatatools.common.ui.chooser

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

object FileChooserUtil {
  /** One file of the local disk, starting at [prevSelectedPath] when it exists; null when cancelled. */
  fun selectSingleFile(project: Project?, prevSelectedPath: String?, title: String): VirtualFile? {
    val descriptor = FileChooserDescriptor(true, false, false, false, false, false).also { it.title = title }
    return FileChooser.chooseFile(descriptor, project, prevSelectedPath?.let { LocalFileSystem.getInstance().findFileByPath(it) })
  }
}
