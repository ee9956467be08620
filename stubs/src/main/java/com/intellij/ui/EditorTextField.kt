// Stand-in for the IDE host's EditorTextField: a monospaced text area in a scroll pane, with document listeners.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

open class EditorTextField : JPanel(BorderLayout()) {
  val textArea = JTextArea().apply { font = Font(Font.MONOSPACED, Font.PLAIN, font.size) }

  var text: String
    get() = textArea.text
    set(value) {
      textArea.text = value
      textArea.caretPosition = 0
    }

  init {
    add(JScrollPane(textArea).apply { preferredSize = Dimension(600, 360) }, BorderLayout.CENTER)
  }

  fun addDocumentListener(listener: DocumentListener) {
    textArea.document.addDocumentListener(object : javax.swing.event.DocumentListener {
      override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener.documentChanged(DocumentEvent())
      override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener.documentChanged(DocumentEvent())
      override fun changedUpdate(e: javax.swing.event.DocumentEvent) {}
    })
  }

  /** The text area holds nothing to release, so the parent's disposal needs no work here. */
  fun setDisposedWith(parent: Disposable) {}
}

/** Changes a new editor field, e.g. its wrapping. */
fun interface EditorCustomization {
  fun customize(field: EditorTextField)
}

open class EditorTextFieldProvider {
  fun getEditorField(language: com.intellij.lang.Language, project: com.intellij.openapi.project.Project,
                     features: Iterable<EditorCustomization>): EditorTextField =
    EditorTextField().also { field -> features.forEach { it.customize(field) } }

  companion object {
    private val instance = EditorTextFieldProvider()

    @JvmStatic
    fun getInstance(): EditorTextFieldProvider = instance
  }
}
