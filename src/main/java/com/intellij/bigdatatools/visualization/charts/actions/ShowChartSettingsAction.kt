/*
 * Opens the IDE settings dialog with the configurable whose id is "Settings.Inlays.Charts"
 * preselected, and does nothing without a project.
 */
package com.intellij.bigdatatools.visualization.charts.actions

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ex.ConfigurableVisitor
import com.intellij.openapi.options.newEditor.SettingsDialogFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project

internal class ShowChartSettingsAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    showSettings(project)
  }

  private fun showSettings(project: Project) {
    // Groups without configurables are dropped before both the lookup and the dialog.
    val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true).filter { it.configurables.isNotEmpty() }
    val configurable = ConfigurableVisitor.findById("Settings.Inlays.Charts", groups)
    // The same filtered groups feed the lookup and the dialog, so the preselected configurable
    // comes from what the dialog shows.
    val dialog = SettingsDialogFactory.getInstance().create(project, groups, configurable, null)
    dialog.show()
  }
}
