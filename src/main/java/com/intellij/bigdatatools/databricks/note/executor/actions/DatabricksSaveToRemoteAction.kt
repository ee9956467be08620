/*
 * Uploads the open notebook's local file into the Databricks workspace root through the shared
 * copy/move dialog. The work runs on a pooled thread. The root's status is fetched from the target
 * driver, and the editor's origin file is wrapped as a local file info. Both are handed to
 * RfsCopyPasteManager together with a callback that records upload statistics. update always marks
 * the action invisible.
 */
package com.intellij.bigdatatools.databricks.note.executor.actions

import com.intellij.bigdatatools.databricks.rfs.DatabricksDriver
import com.intellij.bigdatatools.databricks.rfs.main.DatabricksWrapFileInfo
import com.intellij.bigdatatools.databricks.util.DbMessagesBundle
import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread

internal class DatabricksSaveToRemoteAction(private val noteEditor: NotebookEditor,
                                            private val toDriver: DatabricksDriver) :
  DumbAwareAction(DbMessagesBundle.message("note.action.save.to.disk"), null, AllIcons.Actions.MenuSaveall) {

  override fun actionPerformed(e: AnActionEvent) {
    executeOnPooledThread {
      // resultOrThrow raises on a failed lookup, and a null result fails with Not found, so the
      // dialog never opens without a target folder.
      val uploadFolder = toDriver.getFileStatus(DatabricksWrapFileInfo.WORKSPACE_ROOT_PATH).resultOrThrow() ?: error("Not found")

      val ioFile = RfsFileUtil.convertToIOFile(noteEditor.file.originFile)
      val sourceFileInfo = LocalDriverManager.getInstance().createFileInfo(ioFile)
      // The folder's own driver and path are passed on rather than toDriver. The same
      // single-element source list serves both the copy and the statistics callback.
      RfsCopyPasteManager.copyMoveWithDialog(noteEditor.project, uploadFolder.driver, uploadFolder.path, listOf(sourceFileInfo), false,
                                             null,
                                             { RfsConnectionUsageCollector.collectUploadFromDiskAction(uploadFolder.driver, listOf(sourceFileInfo)) },
                                             false)
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible = false
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
