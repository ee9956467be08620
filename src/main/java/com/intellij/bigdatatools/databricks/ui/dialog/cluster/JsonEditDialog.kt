/*
 * A base modal dialog for editing an object of type T as JSON text. The editor starts with the
 * pretty-printed default, and every document change calls validate(). doValidate turns parse
 * failures into a ValidationInfo. Subclasses set the title and must call init(), which sets the
 * validation delay and runs a first check before the panel is built.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.ide.BrowserUtil
import com.intellij.json.JsonLanguage
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.components.ActionLink
import com.jetbrains.bigdatatools.common.serializer.BdtJson
import com.jetbrains.bigdatatools.common.ui.EditorUtils
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.toPresentableText
import net.miginfocom.layout.CC
import javax.swing.JComponent

abstract class JsonEditDialog<T : Any>(project: Project, default: T, private val clazz: Class<out T>) :
  DialogWrapper(project, true, IdeModalityType.PROJECT) {
  /**
   * The editor is created in the property initializer, so it exists before a subclass calls
   * init(). It is disposed together with the dialog.
   */
  protected val jsonTextArea: EditorTextField =
    EditorTextFieldProvider.getInstance().getEditorField(JsonLanguage.INSTANCE, project, EditorUtils.viewerEditorCustomizations).apply {
      setDisposedWith(disposable)
      text = BdtJson.toJson(default, true)
      addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          validate()
        }
      })
    }

  override fun init() {
    // The delay is in milliseconds, so a burst of typing is checked once about a second after it
    // stops.
    setValidationDelay(1000)
    validate()
    super.init()
  }

  override fun createCenterPanel(): JComponent = MigPanel().apply {
    shortRow(DbMessagesBundle.message("dialog.add.cluster.json.label"),
             ActionLink(DbMessagesBundle.message("dialog.add.cluster.json.label.link.text")) {
               BrowserUtil.open(DbMessagesBundle.message("dialog.add.cluster.json.label.link.url"))
             })
    add(jsonTextArea, CC().spanX().growX().wrap())
  }

  /**
   * This is open, so subclasses can replace how the edited object is produced.
   */
  open val value: T?
    get() = BdtJson.fromJsonToClassIfCan(jsonTextArea.text, clazz)

  override fun doValidate(): ValidationInfo? {
    return try {
      // This parses only to see whether it throws. The result is discarded, and any Throwable
      // becomes the shown message.
      BdtJson.fromJsonToClass(jsonTextArea.text, clazz)
      null
    }
    catch (t: Throwable) {
      ValidationInfo(t.toPresentableText())
    }
  }
}
