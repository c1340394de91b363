/*
 * A platform Notification that also keeps a long key, which it is given at construction.
 */
package com.intellij.ide.codewithme.dialogs;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

final class ExpirableNotification extends Notification {
  private final long key;

  ExpirableNotification(long key, String title, String content, NotificationType type) {
    // Title, content and type are passed to Notification unchanged.
    super("", title, content, type);
    this.key = key;
  }
}
