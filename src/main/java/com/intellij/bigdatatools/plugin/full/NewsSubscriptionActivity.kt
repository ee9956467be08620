/*
 * Offers the news subscription dialog through a single notification. The first run only stores a
 * first-start timestamp in the updater settings and returns. Later runs go on only when the full
 * plugin is installed, the shown flag is not yet true, and a week has passed since first start.
 */
package com.intellij.bigdatatools.plugin.full

import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.bigdatatools.common.constants.BdtPlugins
import com.jetbrains.bigdatatools.common.marketing.NewsSubscriptionDialog
import com.jetbrains.bigdatatools.common.updater.BdtUpdaterSettings
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class NewsSubscriptionActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (BdtUpdaterSettings.getInstance().firstStartTimestamp == null) {
      // Nothing is shown on this run; the stored time starts the one-week wait.
      BdtUpdaterSettings.getInstance().firstStartTimestamp = System.currentTimeMillis()
      return
    }

    if (!BdtPlugins.isFullPluginInstalled()) return // don't suggest subscription if plugin is not installed
    if (BdtUpdaterSettings.getInstance().newSubscriptionShown == true) return

    // If the plugin was first started less than a week ago, don't suggest subscription
    val firstStartMillis = BdtUpdaterSettings.getInstance().firstStartTimestamp ?: System.currentTimeMillis()
    // 1000*60*60*24*7 is 604,800,000 ms, which still fits in an Int before it is compared with the
    // Long difference.
    if (System.currentTimeMillis() - firstStartMillis < 1000 * 60 * 60 * 24 * 7) return

    val subscribeMessage = MessagesBundle.message("news.subscription.notification.text")

    NotificationGroupManager.getInstance().getNotificationGroup("BDT Updates")
      .createNotification(subscribeMessage, NotificationType.INFORMATION)
      .addAction(NotificationAction.createSimpleExpiring(MessagesBundle.message("news.subscription.notification.action")) {
        NewsSubscriptionDialog.show()
      })
      .notify(project)
    // The flag is set once notify is called, whether or not the user clicks, so later runs return
    // early.
    BdtUpdaterSettings.getInstance().newSubscriptionShown = true
  }
}
