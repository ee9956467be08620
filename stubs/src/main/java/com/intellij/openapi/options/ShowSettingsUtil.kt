// Stand-in for the IDE host's ShowSettingsUtil: opens the settings dialog on a page.
package com.intellij.openapi.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.project.Project

class ShowSettingsUtil private constructor() {
  fun showSettingsDialog(project: Project?, nameToSelect: String?) {
    val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true)
    SettingsDialog(groups, groups.flatMap { it.configurables }.firstOrNull { it.getDisplayName() == nameToSelect }).show()
  }

  companion object {
    private val instance = ShowSettingsUtil()

    @JvmStatic
    fun getInstance(): ShowSettingsUtil = instance
  }
}
