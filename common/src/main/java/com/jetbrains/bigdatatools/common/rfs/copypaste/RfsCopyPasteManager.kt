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
   * Copies [sources] into the folder [targetPath] of [targetDriver] behind a progress dialog (in place
   * off the UI thread): a local file through [Driver.importFile], any other through the target's write
   * stream. [newName] names a single copy; [isMove] deletes each source once copied; with
   * [askOverwrite] an existing target is replaced only when the user agrees. Failures are notified;
   * [onSuccess] runs after all were copied.
   */
  fun copyMoveWithDialog(project: Project, targetDriver: Driver, targetPath: RfsPath, sources: List<FileInfo>, isMove: Boolean,
                         newName: String?, onSuccess: () -> Unit, askOverwrite: Boolean) {
    val title = MessagesBundle.message(if (isMove) "rfs.move.title" else "rfs.copy.title")
    val targets = sources.map { targetPath.child(newName ?: it.name) }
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
          if (source is LocalFileInfo) FileInputStream(source.file).use { targetDriver.importFile(target, it, null) }
          else source.readStream(0, null).resultOrThrow().use { input -> targetDriver.createWriteStream(target).use { input.copyTo(it) } }
          if (isMove) source.delete().resultOrThrow()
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
