// Stand-in for the host platform's notifications: a notification shown through Notifications.Bus is recorded in
// Notifications.shown and printed as one line until it expires; no balloon is built.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  var isExpired: Boolean = false
    private set

  fun expire() {
    isExpired = true
    Notifications.shown -= this
  }

  val actions: MutableList<NotificationAction> = ArrayList()

  fun addAction(action: NotificationAction): Notification = apply { actions += action }

  fun notify(project: Project?) = Notifications.Bus.notify(this)
}

abstract class NotificationAction

interface Notifications {
  companion object {
    @JvmField
    val shown: MutableList<Notification> = CopyOnWriteArrayList()
  }

  object Bus {
    @JvmStatic
    fun notify(notification: Notification) {
      shown += notification
      println("Notification (${notification.type}): ${notification.title}: ${notification.content}")
    }
  }
}

class NotificationsManager {
  /**
   * The project is ignored in this stub, so every recorded unexpired notification of the type is
   * returned, whereas the platform limits them to that project.
   */
  fun <T : Notification> getNotificationsOfType(type: Class<T>, project: Project?): Array<T> {
    val matching = Notifications.shown.filter { type.isInstance(it) }
    @Suppress("UNCHECKED_CAST")
    return (java.lang.reflect.Array.newInstance(type, matching.size) as Array<T>).also { matching.forEachIndexed { i, n -> it[i] = type.cast(n) } }
  }

  companion object {
    @JvmStatic
    fun getNotificationsManager(): NotificationsManager = NotificationsManager()
  }
}
