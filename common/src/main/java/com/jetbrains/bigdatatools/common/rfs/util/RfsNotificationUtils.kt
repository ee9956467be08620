/*
 * Posts balloons through one notification group registered under GROUP_ID. Success shows the given
 * text; failure shows the throwable's presentable text as an error.
 */
package com.jetbrains.bigdatatools.common.rfs.util

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.jetbrains.bigdatatools.common.util.toPresentableText

/** Balloons of the remote file systems and their connections (plugin.xml group [GROUP_ID]). */
object RfsNotificationUtils {
  const val GROUP_ID = "BDT Remote Files"

  fun notifySuccess(text: String, title: String) = notify(title, text, NotificationType.INFORMATION)

  fun notifyException(t: Throwable, title: String) = notify(title, t.toPresentableText(), NotificationType.ERROR)

  /**
   * Passing null to notify shows the balloon without tying it to a project.
   */
  private fun notify(title: String, text: String, type: NotificationType) =
    NotificationGroupManager.getInstance().getNotificationGroup(GROUP_ID).createNotification(title, text, type).notify(null)
}
