// Stand-in for the IDE host's file editors and their providers (plugin.xml `<fileEditorProvider>`).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

interface FileEditor : Disposable {
  fun getComponent(): JComponent
  fun getName(): String
  fun getFile(): VirtualFile?
}

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
}
