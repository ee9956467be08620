/*
 * Shows What's New content on the UI thread at most once per IDE session, and only when the full
 * plugin is installed. The init block throws the platform's not-applicable exception in
 * command-line, headless and unit-test runs, so the activity is not used there.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.bigdatatools.common.constants.BdtPlugins
import com.jetbrains.bigdatatools.common.updater.WhatsNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class WhatsNewActivity : ProjectActivity {
  companion object {
    private val ourStarted = AtomicBoolean(false)
  }

  init {
    val app = ApplicationManager.getApplication()
    if (app.isCommandLine || app.isHeadlessEnvironment || app.isUnitTestMode)
      throw ExtensionNotApplicableException.create()
  }

  override suspend fun execute(project: Project) {
    if (!BdtPlugins.isFullPluginInstalled()) return // don't show if plugin is not installed

    // getAndSet lets only the first project that passes the install check continue, even when
    // several open at the same time.
    if (ourStarted.getAndSet(true)) return
    withContext(Dispatchers.EDT) {
      WhatsNew.showIfNecessary(project)
    }
  }
}
