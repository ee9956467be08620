/*
 * A Swing panel for one notebook cell: a language label with Run and Stop buttons, an editable
 * text area, and a read-only output area. Each edit copies the text into the cell, refreshes the
 * label and has the editor save the file. The editor calls refreshOutput when the cell's output or
 * running state changes, and refreshLanguage when interpreter markers change.
 */
package com.intellij.bigdatatools.zeppelin.editor

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import java.awt.BorderLayout
import java.awt.Color
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** One cell: its language and buttons, its text, its output under it. */
internal class CellPanel(val cell: NotebookCell, private val editor: ZeppelinEditor) : JPanel(BorderLayout()) {
  private val language = JLabel()
  /**
   * Both buttons delegate to the editor, which returns without doing anything when it has no
   * executor.
   */
  private val run = JButton(ZepMessagesBundle.message("editor.run")).apply { addActionListener { editor.runCell(cell) } }
  private val stop = JButton(ZepMessagesBundle.message("editor.stop")).apply { addActionListener { editor.stopCell(cell) } }
  private val text = JTextArea(cell.text).apply { font = Font(Font.MONOSPACED, Font.PLAIN, 13) }
  private val output = JTextArea().apply {
    isEditable = false
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
    background = Color(245, 245, 245)
  }

  init {
    border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder())
    add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(language); add(run); add(stop) }, BorderLayout.NORTH)
    add(text, BorderLayout.CENTER)
    add(output, BorderLayout.SOUTH)
    // Each insert or removal writes the whole text to the cell, refreshes the label because the
    // marker line may have changed, and saves.
    text.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = changed()
      override fun removeUpdate(e: DocumentEvent) = changed()
      override fun changedUpdate(e: DocumentEvent) = changed()
    })
    refreshOutput()
    refreshLanguage()
  }

  private fun changed() {
    cell.text = text.text
    refreshLanguage()
    editor.save()
  }

  fun refreshLanguage() {
    // With no executor, "%md\n# Hi" shows "[md]" and text without a marker shows "[raw]".
    language.text = "[" + editor.languageOf(cell) + "]"
  }

  fun refreshOutput() {
    output.text = cell.output
    output.foreground = if (cell.isError) Color(170, 0, 0) else Color.BLACK
    // Hidden while the output is empty, e.g. right after a run starts and clears it.
    output.isVisible = cell.output.isNotEmpty()
    run.isEnabled = !cell.isRunning
    // Run and Stop are never enabled together; isRunning is set around a run by
    // ExecutionProgressController.
    stop.isEnabled = cell.isRunning
    // Showing or hiding the output changes the panel's height, so the layout is redone.
    revalidate()
  }
}
