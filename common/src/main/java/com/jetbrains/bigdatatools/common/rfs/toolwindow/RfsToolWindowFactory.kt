/*
 * Builds the remote-files tool window. The factory adds an RfsToolWindowPanel, which places a
 * toolbar above an RfsTree and serves itself as the RfsPane the actions look up through its data
 * provider. The tree is filled with the project's current drivers and rebuilt on the UI thread
 * after each connection is added or removed. A double click on a file is routed through the open
 * action's update, so the action runs only when it would be enabled.
 */
package com.jetbrains.bigdatatools.common.rfs.toolwindow

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPane
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.invokeLater
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.JScrollPane

/** The remote-files tool window: the files of each connection's driver. */
class RfsToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    toolWindow.title = MessagesBundle.message("rfs.toolwindow.title")
    // The project is the parent Disposable, so the tree's and DriverManager's listeners are
    // removed only when the project is disposed.
    toolWindow.component.add(RfsToolWindowPanel(project, project))
  }
}

/**
 * The drivers' trees with the pane actions (this pane's own and those of the plugin.xml group
 * [PANE_ACTIONS_GROUP]) on a toolbar; a double click opens a file.
 */
class RfsToolWindowPanel(override val project: Project, parent: Disposable) : JPanel(BorderLayout()), RfsPane {
  private val tree = RfsTree(project, parent)
  private val openAction = RfsOpenAction()
  /**
   * This pane's actions come first, then the group registered as PANE_ACTIONS_GROUP; listOfNotNull
   * leaves it out when no such group is registered.
   */
  private val group = DefaultActionGroup(listOf(openAction, RfsNewFolderAction(), RfsDeleteAction(), RfsMoveAction(), RfsUploadAction(),
                                                RfsRefreshAction()) + listOfNotNull(ActionManager.getInstance().getAction(PANE_ACTIONS_GROUP)))

  override val selectedFileInfo: FileInfo? get() = tree.selectedNodes.firstOrNull()?.fileInfo

  init {
    // Answers RFS_PANE with this panel and PROJECT with its project, the two values withRfsPane
    // needs; any other key gets null.
    DataManager.registerDataProvider(this) { id ->
      when (id) {
        RfsProjectPaneActionBase.RFS_PANE.name -> this
        CommonDataKeys.PROJECT.name -> project
        else -> null
      }
    }
    val toolbar = ActionManager.getInstance().createActionToolbar(PLACE, group, true)
    // The toolbar takes its data context from the tree, which lies inside this panel and so
    // reaches the provider above.
    toolbar.setTargetComponent(tree)
    add(toolbar.component, BorderLayout.NORTH)
    add(JScrollPane(tree), BorderLayout.CENTER)
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // Only double clicks on a file open it; other clicks and folders keep the tree's usual
        // behaviour.
        if (e.clickCount != 2 || tree.selectedNodes.firstOrNull()?.fileInfo?.isFile != true) return
        val event = AnActionEvent.createFromDataContext(PLACE, null, DataManager.getDataContext(tree))
        // update runs first so the open action's own checks decide whether actionPerformed runs.
        openAction.update(event)
        if (event.presentation.isEnabledAndVisible) openAction.actionPerformed(event)
      }
    })
    tree.setDrivers(DriverManager.getDrivers(project))
    // DriverManager calls listeners on the thread that changed the connections, so the rebuild is
    // moved to the UI thread and reads the drivers at that time.
    DriverManager.addListener(project, parent) { invokeLater { tree.setDrivers(DriverManager.getDrivers(project)) } }
  }

  companion object {
    const val PANE_ACTIONS_GROUP = "BdtRfsPaneActions"
    private const val PLACE = "RemoteFilesPane"
  }
}
