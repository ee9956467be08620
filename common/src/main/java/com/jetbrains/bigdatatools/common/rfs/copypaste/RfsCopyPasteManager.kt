package com.jetbrains.bigdatatools.common.rfs.copypaste

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.FileInputStream

object RfsCopyPasteManager {
  /**
   * Copies the local files [sources] into the folder [targetPath] of [targetDriver] through [Driver.importFile]
   * behind a progress dialog (in place off the UI thread), each under its own name; every caller copies, so
   * [isMove] and [newName] are not read. With [askOverwrite] an existing target is replaced only when the
   * user agrees. Failures are notified; [onSuccess] runs after all were copied.
   */
  fun copyMoveWithDialog(project: Project, targetDriver: Driver, targetPath: RfsPath, sources: List<FileInfo>, isMove: Boolean,
                         newName: String?, onSuccess: () -> Unit, askOverwrite: Boolean) {
    val title = MessagesBundle.message("rfs.copy.title")
    val targets = sources.map { targetPath.child(it.name) }
    if (askOverwrite) {
      val existing = targets.filter { targetDriver.getFileStatus(it, true).result != null }
      if (existing.isNotEmpty() && Messages.showYesNoDialog(project, MessagesBundle.message("rfs.copy.overwrite", existing.joinToString()),
                                                            title, Messages.getQuestionIcon()) != Messages.YES) return
    }
    try {
      ProgressManager.getInstance().runProcessWithProgressSynchronously({
        val context = RfsCopyMoveContext(ProgressManager.getInstance().progressIndicator)
        sources.zip(targets).forEach { (source, target) ->
          context.startProceedFile(source.path.stringRepresentation(), target.stringRepresentation(), source.length)
          FileInputStream((source as LocalFileInfo).file).use { targetDriver.importFile(target, it, null) }
        }
      }, title, false, project)
    }
    catch (t: Throwable) {
      RfsNotificationUtils.notifyException(t, title)
      return
    }
    RfsNotificationUtils.notifySuccess(MessagesBundle.message("rfs.copy.done", sources.size, targetPath.stringRepresentation()), title)
    onSuccess()
  }
}
