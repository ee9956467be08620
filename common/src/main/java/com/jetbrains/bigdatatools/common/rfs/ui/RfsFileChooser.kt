/*
 * Shows a modal dialog with a remote file tree and returns the entries the user picks. The tree is
 * built in a property initializer, before the `init` block calls `init()`. Because of that order,
 * `createCenterPanel` already finds the tree when the dialog asks for it. Validation keeps OK
 * disabled until the selection holds a known file. On OK, the selection is copied into `chosen`,
 * which `showAndGetResult` returns.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.toolwindow.RfsTree
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.tree.TreeSelectionModel

/** Chooses files or folders of [drivers]; it opens with [driver]'s root expanded and [initialPath] shown as the tooltip. */
class RfsFileChooser(title: String, project: Project, driver: Driver, initialPath: String, descriptor: RfsChooserDescriptor,
                     drivers: List<Driver> = listOf(driver)) : DialogWrapper(project) {
  private val tree = RfsTree(project, disposable).apply {
    setDrivers(drivers)
    // Several entries can be picked only when the descriptor allows it; otherwise picking one
    // clears the last.
    selectionModel.selectionMode = if (descriptor.chooseMultiple) TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    else TreeSelectionModel.SINGLE_TREE_SELECTION
    // An empty path gives a null tooltip, so no tooltip is shown at all.
    toolTipText = initialPath.ifEmpty { null }
    expandDriver(driver)
  }

  /**
   * Nodes whose fileInfo is not known yet are left out, so such a selection counts as empty.
   */
  private val selected: List<FileInfo> get() = tree.selectedNodes.mapNotNull { it.fileInfo }

  /** Taken on OK, before closing disposes the tree. */
  private var chosen: List<FileInfo> = emptyList()

  /**
   * This block must stay below `tree`: `init()` calls `createCenterPanel`, and if this block ran
   * first that call would find the tree unset.
   */
  init {
    this.title = title
    init()
  }

  override fun createCenterPanel(): JComponent = JScrollPane(tree).apply { preferredSize = Dimension(420, 460) }

  override fun doValidate(): ValidationInfo? = if (selected.isEmpty()) ValidationInfo(MessagesBundle.message("rfs.file.chooser.empty"), tree) else null

  override fun doOKAction() {
    chosen = selected
    super.doOKAction()
  }

  /** The chosen entries, null when cancelled. */
  fun showAndGetResult(): List<FileInfo>? = if (showAndGet()) chosen else null
}
