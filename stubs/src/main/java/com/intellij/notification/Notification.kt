// Stand-in for the IDE host's notifications: groups made by id on request; shown notifications go to the listeners (the launcher's window).
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationType { INFORMATION, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  val actions = mutableListOf<AnAction>()
  private val expireListeners = CopyOnWriteArrayList<Runnable>()

  fun addAction(action: AnAction): Notification = apply { actions += action }

  fun notify(project: Project?) = Notifications.notify(this, project)

  /**
   * This only runs the listeners: it records no expired state and runs them again on each call.
   * The platform's notification expires once.
   */
  fun expire() = expireListeners.forEach { it.run() }

  fun whenExpired(runnable: Runnable) {
    expireListeners += runnable
  }
}

/** The listeners that display shown notifications. */
object Notifications {
  val listeners = CopyOnWriteArrayList<(Notification, Project?) -> Unit>()

  fun notify(notification: Notification, project: Project?) {
    if (listeners.isEmpty()) println("[${notification.type}] ${notification.title} ${notification.content}")
    listeners.forEach { it(notification, project) }
  }
}

class NotificationGroup(val displayId: String) {
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)

  fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type)
}

class NotificationGroupManager private constructor() {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic
    fun getInstance(): NotificationGroupManager = instance
  }
}

abstract class NotificationAction(text: String?) : DumbAwareAction(text) {
  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

  /**
   * This does nothing, whereas the platform calls the two-argument form with the event's
   * notification. Callers here must call that form directly, as the launcher's notification
   * buttons do.
   */
  override fun actionPerformed(e: AnActionEvent) {}

  companion object {
    @JvmStatic
    fun createSimpleExpiring(text: String, action: () -> Unit): NotificationAction = object : NotificationAction(text) {
      override fun actionPerformed(e: AnActionEvent, notification: Notification) {
        notification.expire()
        action()
      }
    }
  }
}
