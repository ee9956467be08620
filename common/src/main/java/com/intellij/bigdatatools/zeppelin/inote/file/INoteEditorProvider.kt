/*
 * Opens `.inote` files in a ZeppelinEditor wrapped as a platform FileEditor. The wrapper exposes
 * the editor's component and file, and disposing it disposes the editor.
 */
package com.intellij.bigdatatools.zeppelin.inote.file

import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

/** Opens `.inote` files in the notebook editor. */
class INoteEditorProvider : FileEditorProvider {
  /**
   * An exact, case-sensitive comparison, so "NOTE.INOTE" is not accepted.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean = file.extension == INoteFileType.defaultExtension

  /**
   * Each opened editor gets its own ZeppelinEditor, and so its own parsed note and executor.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor = INoteFileEditor(ZeppelinEditor(project, file))
}

private class INoteFileEditor(private val editor: ZeppelinEditor) : FileEditor {
  override fun getComponent(): JComponent = editor.component

  override fun getName(): String = ZepMessagesBundle.message("editor.name")

  override fun getFile(): VirtualFile = editor.virtualFile

  /**
   * Disposing the ZeppelinEditor also disposes its executor, which disconnects.
   */
  override fun dispose() = Disposer.dispose(editor)
}
