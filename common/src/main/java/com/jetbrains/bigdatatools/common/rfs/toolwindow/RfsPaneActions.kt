/*
 * Toolbar actions of the remote-files pane: open, new folder, delete, move, upload and refresh.
 * Each runs inside withRfsPane, which hides it when there is no pane or project, and most are
 * enabled by a capability flag of the selected FileInfo. Dialogs run on the UI thread, while
 * downloading, creating folders, deleting and refreshing go to a pooled thread, and failures are
 * shown through RfsNotificationUtils instead of being thrown. The move runs under a modal progress
 * and then invalidates the affected folders in the driver's file-info cache, so listening trees
 * reload them.
 */
package com.jetbrains.bigdatatools.common.rfs.toolwindow

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.NonEmptyInputValidator
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriverManager
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.localcache.FullTextContentDownloader
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionBase
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.util.RfsFileUtil
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.ui.chooser.FileChooserUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeLater

/** Downloads the file into a local copy and opens that in the editor. */
internal class RfsOpenAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.open")) {
  /**
   * Enabled only when the selection is a file; folders and an empty selection leave it visible but
   * disabled.
   */
  override fun update(e: AnActionEvent) = withRfsPane(e) { e.presentation.isEnabled = selectedFileInfo?.isFile == true }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return
      val title = MessagesBundle.message("rfs.action.open")
      // A non-null openViewerError means the file cannot be viewed; it is shown and nothing is
      // downloaded.
      fileInfo.openViewerError?.let { Messages.showErrorDialog(project, it, title); return }
      executeOnPooledThread {
        // On failure the error is reported and the pooled lambda returns, so no editor is opened.
        val file = runCatching { FullTextContentDownloader.createLocalCopy(fileInfo) }
                     .getOrElse { RfsNotificationUtils.notifyException(it, title); return@executeOnPooledThread }
        // Opening the editor happens on the UI thread; if the local file system does not find the
        // copy, nothing opens.
        invokeLater { LocalFileSystem.getInstance().findFileByIoFile(file)?.let { FileEditorManager.getInstance(project).openFile(it, true) } }
      }
    }
  }
}

internal class RfsNewFolderAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.new.folder")) {
  override fun update(e: AnActionEvent) = withRfsPane(e) { e.presentation.isEnabled = selectedFileInfo?.isMkDirSupport == true }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val folder = selectedFileInfo ?: return
      val title = MessagesBundle.message("rfs.action.new.folder")
      // The validator refuses an empty name; a cancelled dialog gives null and ends the action.
      val name = Messages.showInputDialog(project, MessagesBundle.message("rfs.new.folder.prompt"), title, null, "",
                                          NonEmptyInputValidator()) ?: return
      executeOnPooledThread {
        // The selection is taken as the parent folder and the trimmed name is appended, e.g.
        // "/data" with " logs " gives "/data/logs"; a failure becomes a notification.
        folder.driver.mkdir(folder.path.child(name.trim())).onFailure { RfsNotificationUtils.notifyException(it, title) }
      }
    }
  }
}

internal class RfsDeleteAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.delete")) {
  override fun update(e: AnActionEvent) = withRfsPane(e) { e.presentation.isEnabled = selectedFileInfo?.isActionDeleteSupport == true }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return
      val title = MessagesBundle.message("rfs.action.delete")
      // Only an explicit Yes deletes; No or closing the dialog returns.
      if (Messages.showYesNoDialog(project, MessagesBundle.message("rfs.delete.confirm", fileInfo.path.stringRepresentation()), title,
                                   Messages.getQuestionIcon()) != Messages.YES) return
      // delete reports failure through its SafeResult, not by throwing, so the exception is read
      // from the result.
      executeOnPooledThread { fileInfo.delete().exception?.let { RfsNotificationUtils.notifyException(it, title) } }
    }
  }
}

/** Moves or renames: a name stays in the folder, a path ("/a/b") moves there. */
internal class RfsMoveAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.move")) {
  override fun update(e: AnActionEvent) = withRfsPane(e) { e.presentation.isEnabled = selectedFileInfo?.isMoveSupport == true }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val fileInfo = selectedFileInfo ?: return
      val title = MessagesBundle.message("rfs.action.move")
      val text = Messages.showInputDialog(project, MessagesBundle.message("rfs.move.prompt"), title, null, fileInfo.path.stringRepresentation(),
                                          NonEmptyInputValidator())?.trim() ?: return
      // Example: for "/data/a.csv", input "b.csv" gives "/data/b.csv" and "/archive/a.csv" is
      // parsed as that absolute path; "x/y" is parsed as given, not joined to the folder, and a
      // plain name at the root (no parent) ends the action.
      val newPath = if ('/' in text) RfsPath.parse(text) else fileInfo.path.parent?.child(text) ?: return
      try {
        // resultOrThrow throws the error of making the task into the catch below.
        val task = fileInfo.renameAsync(newPath, false).resultOrThrow()
        // Blocks under a modal, non-cancellable progress until the move is done; the task gets the
        // progress indicator through its context.
        ProgressManager.getInstance().runProcessWithProgressSynchronously({
          task.run(RfsCopyMoveContext(ProgressManager.getInstance().progressIndicator))
        }, title, false, project)
        // Both the source's and the target's parent folders are invalidated, e.g. moving
        // /data/a.csv to /archive/a.csv drops /data and /archive; a path with no parent is
        // invalidated itself.
        listOf(task.fileInfo.path, task.toPath).forEach { task.fileInfo.driver.fileInfoManager.invalidate(it.parent ?: it) }
      }
      catch (t: Throwable) {
        // Any failure, in making the task, running it or invalidating, ends as a notification.
        RfsNotificationUtils.notifyException(t, title)
      }
    }
  }
}

/** Uploads a file of the local disk into the selected folder. */
internal class RfsUploadAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.upload")) {
  /**
   * The selection must allow creating files, as it becomes the target folder.
   */
  override fun update(e: AnActionEvent) = withRfsPane(e) { e.presentation.isEnabled = selectedFileInfo?.isCreateFileSupport == true }

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      val folder = selectedFileInfo ?: return
      val file = FileChooserUtil.selectSingleFile(project, null, MessagesBundle.message("rfs.upload.choose.file")) ?: return
      // The chosen file is wrapped as a FileInfo of the local driver, so the copy code can treat
      // it like any other source.
      val source = LocalDriverManager.getInstance().createFileInfo(RfsFileUtil.convertToIOFile(file))
      // The copy goes through RfsCopyPasteManager's dialog with the selected folder as target; the
      // lambda records the upload in the usage log.
      RfsCopyPasteManager.copyMoveWithDialog(project, folder.driver, folder.path, listOf(source), false, null,
                                             { RfsConnectionUsageCollector.collectUploadFromDiskAction(folder.driver, listOf(source)) }, true)
    }
  }
}

/** Checks the connection of the selected file's driver (of every driver when none is selected) and lists its files afresh. */
internal class RfsRefreshAction : RfsProjectPaneActionBase(MessagesBundle.message("rfs.action.refresh")) {
  /**
   * Always enabled where a pane exists.
   */
  override fun update(e: AnActionEvent) = withRfsPane(e) {}

  override fun actionPerformed(e: AnActionEvent) {
    withRfsPane(e) {
      // Only the selected file's driver, or every driver of the project when nothing is selected.
      val drivers = selectedFileInfo?.driver?.let(::listOf) ?: DriverManager.getDrivers(project)
      // refreshConnection(true) blocks, so the drivers are refreshed one after another on a single
      // pooled thread.
      executeOnPooledThread { drivers.forEach { it.refreshConnection(true) } }
    }
  }
}
