/*
 * Checks three startup activities against one project. The minimap activity switches on its
 * registry flag. The post-startup activity raises the plugin updater's use count. The What's New
 * activity refuses to load in unit test mode and otherwise shows once. Tests that change
 * application-wide flags or dialog answers restore them in finally blocks, because the application
 * and the settings instances outlive a single test.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.bigdatatools.common.updater.BdtUpdaterSettings
import com.jetbrains.bigdatatools.common.updater.WhatsNew
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartupActivitiesTest {
  private val project = Project("startup", null)
  private val app = ApplicationManager.getApplication()

  @Test
  fun minimapIsTurnedOnAndStaysOn() {
    val flag = Registry.get("editor.minimap.enabled")
    flag.setValue(false)
    runBlocking { MinimapActivity().execute(project) }
    assertTrue(flag.asBoolean())
    // A second run, with the flag already on, must not switch it back off.
    runBlocking { MinimapActivity().execute(project) }
    assertTrue(flag.asBoolean())
  }

  @Test
  fun projectOpenIsRecordedAsUse() {
    val before = BDTPluginUpdater.getInstance().useCount
    runBlocking { BDTPostStartupActivity().execute(project) }
    assertEquals(before + 1, BDTPluginUpdater.getInstance().useCount)
  }

  @Test
  fun whatsNewIsNotApplicableInTests() {
    app.isUnitTestMode = true
    try {
      // The constructor itself throws, so the activity is rejected before execute could ever run.
      assertThrows(ExtensionNotApplicableException::class.java) { WhatsNewActivity() }
    }
    finally {
      app.isUnitTestMode = false
    }
  }

  @Test
  fun whatsNewIsShownOncePerVersionAndProcess() {
    val settings = BdtUpdaterSettings.getInstance()
    val headless = app.isHeadlessEnvironment
    app.isHeadlessEnvironment = false
    TestDialogManager.setTestDialog { Messages.OK }
    try {
      settings.whatsNewShownVersion = null
      runBlocking { WhatsNewActivity().execute(project) }
      // The first run records the version it showed, and showIfNecessary then returns false for
      // that version.
      assertEquals("1.0", settings.whatsNewShownVersion)
      assertFalse(WhatsNew.showIfNecessary(project))

      // Even with the stored version cleared, a second run in the same process shows nothing, so
      // nothing is recorded.
      settings.whatsNewShownVersion = null
      runBlocking { WhatsNewActivity().execute(project) }
      assertNull(settings.whatsNewShownVersion)
    }
    finally {
      TestDialogManager.setTestDialog(null)
      app.isHeadlessEnvironment = headless
    }
  }
}
