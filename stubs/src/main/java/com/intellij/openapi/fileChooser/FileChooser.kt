// Stand-in for the IDE host's file choosers: open and save dialogs over JFileChooser.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.KeyboardFocusManager
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/**
 * The jar flags and chooseMultiple are ignored here, so only single files or folders are picked,
 * unlike the IDE's descriptor, which honours them.
 */
open class FileChooserDescriptor(private val chooseFiles: Boolean, private val chooseFolders: Boolean, chooseJars: Boolean,
                                 chooseJarsAsFiles: Boolean, chooseJarContents: Boolean, chooseMultiple: Boolean) {
  var title: String? = null

  internal open fun chooser(toSelect: File?) = JFileChooser(toSelect).apply {
    dialogTitle = title
    fileSelectionMode = when {
      chooseFiles && chooseFolders -> JFileChooser.FILES_AND_DIRECTORIES
      chooseFolders -> JFileChooser.DIRECTORIES_ONLY
      else -> JFileChooser.FILES_ONLY
    }
    if (toSelect?.isFile == true) selectedFile = toSelect
  }
}

/**
 * The description is dropped here, while the IDE's save dialog shows it.
 */
class FileSaverDescriptor(title: String, description: String, vararg val extensions: String) :
  FileChooserDescriptor(true, false, false, false, false, false) {
  init {
    this.title = title
  }

  override fun chooser(toSelect: File?) = super.chooser(toSelect).apply {
    if (extensions.isNotEmpty()) fileFilter = FileNameExtensionFilter(extensions.joinToString(), *extensions)
  }
}

/** The file a save dialog chose (it may not exist yet). */
class VirtualFileWrapper(private val file: File) {
  fun getFile(): File = file
}

class FileSaverDialog internal constructor(private val descriptor: FileSaverDescriptor) {
  /** Null when cancelled; the first extension is added to a name without one. */
  fun save(baseDir: VirtualFile?, fileName: String?): VirtualFileWrapper? {
    // A test answers with the path to save to, or null for Cancel.
    TestDialogManager.getTestInputImplementation()?.let { test -> return test.show(descriptor.title ?: "")?.let { VirtualFileWrapper(File(it)) } }
    val chooser = descriptor.chooser(baseDir?.toNioPath()?.toFile())
    fileName?.let { chooser.selectedFile = File(chooser.currentDirectory, it) }
    if (chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow) != JFileChooser.APPROVE_OPTION) return null
    var file = chooser.selectedFile
    val ext = descriptor.extensions.firstOrNull()
    if (ext != null && file.extension.isEmpty()) file = File(file.path + "." + ext)
    return VirtualFileWrapper(file)
  }
}

class FileChooserFactory private constructor() {
  /**
   * The project is ignored, so the dialog's parent is the active window.
   */
  fun createSaveFileDialog(descriptor: FileSaverDescriptor, project: Project?): FileSaverDialog = FileSaverDialog(descriptor)

  companion object {
    private val instance = FileChooserFactory()

    @JvmStatic
    fun getInstance(): FileChooserFactory = instance
  }
}

object FileChooser {
  /** Null when cancelled. */
  @JvmStatic
  fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
    val chooser = descriptor.chooser(toSelect?.toNioPath()?.toFile())
    if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow) != JFileChooser.APPROVE_OPTION) return null
    return LocalFileSystem.getInstance().findFileByIoFile(chooser.selectedFile)
  }
}
