package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

/** A pane that shows remote files (the remote-files tool window), as its actions see it. */
interface RfsPane {
  val project: Project

  val selectedFileInfo: FileInfo?
}

/** An action of the remote-files pane; it is hidden where no pane is. */
abstract class RfsProjectPaneActionBase(text: String) : DumbAwareAction(text) {
  protected inline fun withRfsPane(e: AnActionEvent, body: RfsPane.() -> Unit) {
    val pane = e.getData(RFS_PANE)
    if (pane == null || e.project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    pane.body()
  }

  companion object {
    val RFS_PANE: DataKey<RfsPane> = DataKey.create("bdt.rfs.pane")
  }
}
