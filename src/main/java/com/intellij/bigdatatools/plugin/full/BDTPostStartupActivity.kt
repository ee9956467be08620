/*
 * Each time a project opens, switches to the UI dispatcher and tells the shared update checker
 * that the plugin was used.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BDTPostStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    withContext(Dispatchers.EDT) {
      BDTPluginUpdater.getInstance().pluginUsed()
    }
  }
}
