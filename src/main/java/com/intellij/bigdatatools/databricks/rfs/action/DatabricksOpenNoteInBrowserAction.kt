/*
 * Adds a project-pane action that opens the selected Databricks workspace notebook in the system
 * browser. Both update and actionPerformed resolve the selection the same way, through
 * DbRfsUtils.getOriginInfo, and require a DatabricksWorkspaceFileInfo; update decides visibility,
 * and actionPerformed browses to the notebook URL.
 */
package com.intellij.bigdatatools.databricks.rfs.action

import com.intellij.bigdatatools.databricks.model.ObjectType
import com.intellij.bigdatatools.databricks.rfs.utils.DbRfsUtils
import com.intellij.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class DatabricksOpenNoteInBrowserAction : RfsProjectPaneActionBase(MessagesBundle.message("open.in.browser.title")) {
  override fun actionPerformed(e: AnActionEvent) {
    // withRfsPane hides the action itself when there is no pane or project
    withRfsPane(e) {
      // With no selection or a non-workspace origin, the action returns without doing anything.
      val fileInfo = (selectedFileInfo?.let { DbRfsUtils.getOriginInfo(it) } as? DatabricksWorkspaceFileInfo)
                     ?: return
      BrowserUtil.browse(DbRfsUtils.getNotebookUrl(fileInfo))
    }
  }

  override fun update(e: AnActionEvent) {
    withRfsPane(e) {
      val isVisible = (selectedFileInfo?.let { DbRfsUtils.getOriginInfo(it) } as? DatabricksWorkspaceFileInfo)?.let {
        // Only notebook objects show and enable the action; every other object type hides it.
        it.info.objectType == ObjectType.NOTEBOOK
      } ?: false

      e.presentation.isEnabledAndVisible = isVisible
    }
  }

  /**
   * The IDE calls update on a background thread, so update must not rely on UI-thread-only state.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
