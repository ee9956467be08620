/*
 * Drives NewsSubscriptionActivity through three cases: a first start, a start less than a week
 * after the first, and a start more than a week after it. Each case sets the stored first-start
 * timestamp in BdtUpdaterSettings before the run. reset clears both settings, so every test begins
 * as a first start. A listener collects only BDT Updates notifications; it is added before each
 * test and removed after it.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.updater.BdtUpdaterSettings
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class NewsSubscriptionActivityTest {
  private val project = Project("news", null)
  private val settings = BdtUpdaterSettings.getInstance()
  /**
   * This is one day in milliseconds; 6 and 8 days back fall on either side of the one-week
   * threshold.
   */
  private val day = 24 * 60 * 60 * 1000L

  private val shown = mutableListOf<Notification>()
  private val listener: (Notification, Project?) -> Unit = { n, _ -> if (n.groupId == "BDT Updates") shown += n }

  /**
   * runBlocking runs execute to completion on the test thread before any assertion.
   */
  private fun run() = runBlocking { NewsSubscriptionActivity().execute(project) }

  @BeforeEach
  fun reset() {
    settings.firstStartTimestamp = null
    settings.newSubscriptionShown = null
    Notifications.listeners += listener
  }

  @AfterEach
  fun stopListening() {
    Notifications.listeners -= listener
  }

  @Test
  fun firstStartOnlyRecordsTheTime() {
    run()
    assertNotNull(settings.firstStartTimestamp)
    assertNull(settings.newSubscriptionShown)
    assertTrue(shown.isEmpty())
  }

  @Test
  fun nothingWithinAWeek() {
    settings.firstStartTimestamp = System.currentTimeMillis() - 6 * day
    run()
    assertNull(settings.newSubscriptionShown)
    assertTrue(shown.isEmpty())
  }

  @Test
  fun afterAWeekTheOfferIsShownOnce() {
    settings.firstStartTimestamp = System.currentTimeMillis() - 8 * day
    run()
    assertEquals(true, settings.newSubscriptionShown)
    assertEquals(listOf("Subscribe"), shown.single().actions.map { it.templatePresentation.text })
    // The second run finds newSubscriptionShown already true, so it adds no notification.
    run()
    assertEquals(1, shown.size)
  }
}
