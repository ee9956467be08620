/*
 * Edits a list of library paths in one expandable text field. An inline add button opens a popup
 * of supported source kinds, and a chosen path is appended to the list. The list lives only in the
 * field text and is parsed again on each read.
 */
package com.intellij.bigdatatools.databricks.ui.chooser

import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components.LibraryUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.execution.ParametersListUtil
import java.awt.BorderLayout
import javax.swing.JPanel

class LibrariesSelector(
  private val project: Project, val driver: DatabricksDriver,
  val defaultSelectPath: (FileType) -> String = { "" },
) : JPanel(BorderLayout()) {
  val textField: ExpandableTextField = ExpandableTextField()

  init {
    // Menu entries follow the supportedTypes order, so CUSTOM is never offered.
    textField.addExtension(ExtendableTextComponent.Extension.create(AllIcons.General.InlineAdd, AllIcons.General.InlineAddHover, null) {
      val actions = mutableListOf<AnAction>()
      FileType.supportedTypes.forEach { fileType ->
        actions += DumbAwareAction.create(fileType.title, fileType.icon) {
          addFile(fileType)
        }
      }

      val actionGroup = DefaultActionGroup(actions)
      val menu = ActionManager.getInstance().createActionPopupMenu("DatabricksLibrariesSelector", actionGroup)
      menu.component.show(textField, textField.width, textField.height)

      val location = textField.locationOnScreen
      // Right-aligns the popup directly under the field.
      menu.component.setLocation(location.x + textField.width - menu.component.preferredSize.width, location.y + textField.height)
    })
  }


  // Splits the text into tokens as in a command line, so quoted entries may hold spaces. The
  // setter joins the entries with quoting and replaces the whole text.
  var files: List<FilePath>
    get() {
      return ParametersListUtil.parse(textField.text).map { path ->
        FilePath.fromPathWithScheme(path)
      }
    }
    set(value) {
      textField.text = ParametersListUtil.join(value.map { it.type.scheme + it.path })
    }

  override fun getToolTipText(): String = textField.toolTipText

  override fun setToolTipText(text: String?) {
    textField.toolTipText = text
  }

  internal fun addFile(fileType: FileType) {
    // The chooser starts at the path, without its scheme, of the last entry of that type:
    // "dbfs:/a.jar dbfs:/b.jar" gives "/b.jar". If there is no such entry, the supplied default is
    // used.
    val prevSelectedPath = files.lastOrNull { it.type == fileType }?.asSelectedPath
    val finalPrevSelectedPath = prevSelectedPath ?: defaultSelectPath(fileType)

    val pathToAdd = commonSelectPath(fileType, finalPrevSelectedPath)

    // A cancelled chooser returns null and leaves the text unchanged.
    if (pathToAdd != null) {
      files = files + pathToAdd
    }
  }

  private fun commonSelectPath(fileType: FileType, prevSelectedPath: String): FilePath? =
    LibraryUtils.choosePathFromUi(project, driver, fileType, prevSelectedPath)
}
