/*
 * Builds the notebook-task section of the job configuration form and reads it back as a
 * NotebookTask. The section holds a workspace browse field for the notebook path and a parameters
 * section. The constructor prepares the widgets, getComponent places them in the panel, and
 * getValue and setIsVisible work on the same block and parameters component.
 */
package com.intellij.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.bigdatatools.databricks.model.NotebookTask
import com.intellij.bigdatatools.databricks.model.ObjectInfo
import com.intellij.bigdatatools.databricks.model.ObjectType
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceDriver
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.intellij.bigdatatools.databricks.ui.common.UiComponent
import com.intellij.bigdatatools.databricks.ui.dialog.job.common.components.NoteParamsComponent
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.ui.TextFieldWithRfsBrowseButton
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel

class NoteTaskComponent(project: Project, panel: MigPanel,
                        defaultValue: NotebookTask?,
                        disposable: Disposable, driver: DatabricksWorkspaceDriver) : UiComponent {
  private val noteSelectField: TextFieldWithRfsBrowseButton
  private val noteParamsComponent: NoteParamsComponent
  private val block: MigBlock

  init {
    // With no default task the browser starts at the workspace root "/". The path passes through
    // the driver's RFS path before it is shown.
    val path = defaultValue?.notebookPath ?: "/"
    // The starting object is described as a directory, whatever the path points to.
    val description = ObjectInfo(ObjectType.DIRECTORY, path = driver.createRfsPath(path).stringRepresentation())

    val targetFileInfo = DatabricksWorkspaceFileInfo(driver, description)

    noteSelectField = TextFieldWithRfsBrowseButton(project, targetFileInfo.driver, targetFileInfo.path.stringRepresentation(), null,
                                                   true, disposable)

    // Parameters start from the default task's base parameters, or from an empty map.
    noteParamsComponent = NoteParamsComponent(panel, DbMessagesBundle.message("job.configuration.note.properties"), defaultValue?.baseParameters ?: mapOf())

    block = MigBlock(panel)
  }

  override fun getComponent(): MigBlock {
    block.row(DbMessagesBundle.message("job.configuration.note.path"), noteSelectField)
    // The parameters component adds its own rows to the shared panel, and its return value is not
    // used here.
    noteParamsComponent.getComponent()
    return block
  }

  /**
   * Returns null while the block is hidden, so a hidden notebook section gives no task. The path
   * is the raw field text.
   */
  override fun getValue(): NotebookTask? =
    if (block.isVisible) NotebookTask(noteSelectField.text, baseParameters = noteParamsComponent.getValue()) else null

  /**
   * The parameters component is built on the panel rather than inside block, so it is toggled
   * separately.
   */
  override fun setIsVisible(isVisible: Boolean) {
    noteParamsComponent.setIsVisible(isVisible)
    block.isVisible = isVisible
  }
}
