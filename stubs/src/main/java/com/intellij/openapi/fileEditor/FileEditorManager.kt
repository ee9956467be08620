// Stand-in for the IDE host's editor area: a tab a file, the editor made by the first provider that accepts the file, else a plain text view.
package com.intellij.openapi.fileEditor

import com.intellij.ide.IdeBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextArea

class FileEditorManager(private val project: Project) {
  /** The tabs; the launcher puts them in the project window. */
  val component = JTabbedPane()
  private val editors = LinkedHashMap<VirtualFile, FileEditor>()

  fun openFile(file: VirtualFile, focusEditor: Boolean): List<FileEditor> {
    val editor = editors.getOrPut(file) {
      // Only the first provider that accepts the file makes an editor, while the IDE opens an
      // editor for every accepting provider, as sub-tabs of the file's tab.
      val provider = EP.extensionList.firstOrNull { it.accept(project, file) }
      (provider?.createEditor(project, file) ?: TextEditor(file)).also { editor ->
        Disposer.register(project, editor)
        component.addTab(file.name, editor.getComponent())
        component.setTabComponentAt(component.tabCount - 1, JPanel(FlowLayout(FlowLayout.LEFT, 4, 0)).apply {
          isOpaque = false
          add(JLabel(file.name))
          add(JButton("\u00D7").apply {
            toolTipText = IdeBundle.message("tab.close")
            isBorderPainted = false
            addActionListener { closeFile(file) }
          })
        })
      }
    }
    component.selectedComponent = editor.getComponent()
    if (focusEditor) editor.getComponent().requestFocusInWindow()
    return listOf(editor)
  }

  fun closeFile(file: VirtualFile) {
    val editor = editors.remove(file) ?: return
    component.remove(editor.getComponent())
    Disposer.dispose(editor)
  }

  /**
   * A read-only view of the file's bytes, decoded in the platform charset, unlike the IDE's text
   * editor, which can be edited.
   */
  private class TextEditor(private val file: VirtualFile) : FileEditor {
    private val panel = JPanel(BorderLayout()).apply {
      add(JScrollPane(JTextArea(String(file.contentsToByteArray())).apply { isEditable = false }))
    }

    override fun getComponent(): JComponent = panel
    override fun getName() = "Text"
    override fun getFile() = file
    override fun dispose() {}
  }

  companion object {
    private val EP = ExtensionPointName.create<FileEditorProvider>("com.intellij.fileEditorProvider")

    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
