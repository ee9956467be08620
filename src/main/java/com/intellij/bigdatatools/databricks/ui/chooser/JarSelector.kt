/*
 * Edits one library path in a text field with a browse button. The button opens a popup of source
 * kinds, and each kind runs a UI chooser whose result is written back as scheme plus path.
 * getValue parses the field text again on each call.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class JarSelector(
  private val project: Project,
  val driver: DatabricksDriver,
  private val defaultValue: FilePath,
) : JPanel(BorderLayout()) {
  private val pathField: TextFieldWithBrowseButton = TextFieldWithBrowseButton {
    innerSelectFile()
  }.apply { text = defaultValue.path }

  /**
   * Derived from the field on every read: blank text yields null, otherwise the trimmed text is
   * parsed. Writing null clears the field.
   */
  private var file: FilePath?
    get() {
      return if (pathField.text.isNotBlank()) FilePath.fromPathWithScheme(pathField.text.trim()) else null
    }
    private set(value) {
      pathField.textField.text = value?.let { it.type.scheme + it.path } ?: ""
    }

  override fun getToolTipText(): String = pathField.toolTipText

  override fun setToolTipText(text: String?) {
    pathField.toolTipText = text
  }

  fun getValue(): FilePath? = file

  fun getComponent(): JComponent = pathField

  private fun innerSelectFile() {
    // Only DBFS and upload sources are offered here.
    val fileTypes = listOf(FileType.DBFS, FileType.UPLOAD)
    val actions = mutableListOf<AnAction>()
    fileTypes.forEach { fileType ->
      actions += DumbAwareAction.create(fileType.title, fileType.icon) {
        // The raw field text, scheme included, is the chooser's starting point. A cancelled chooser
        // keeps the field as it was.
        LibraryUtils.choosePathFromUi(project, driver, fileType, pathField.text)?.let { file = it }
      }
    }

    val actionGroup = DefaultActionGroup(actions)
    val menu = ActionManager.getInstance().createActionPopupMenu("DatabricksLibrariesSelector", actionGroup)
    menu.component.show(pathField, pathField.width, pathField.height)

    val location = pathField.locationOnScreen
    // Moves the shown menu so that its right edge lines up with the field's: a field at x 100 and
    // 300 wide, with a menu 120 wide, gives x 280.
    menu.component.setLocation(location.x + pathField.width - menu.component.preferredSize.width, location.y + pathField.height)
  }
}
