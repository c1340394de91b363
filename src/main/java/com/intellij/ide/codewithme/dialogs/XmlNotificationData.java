/*
 * Immutable NotificationData that holds a kind, a title, primary and secondary texts, and a raw
 * list of actions.
 */
package com.intellij.ide.codewithme.dialogs;

import com.intellij.ide.codewithme.model.NotificationData;
import com.intellij.ide.codewithme.model.NotificationKind;

import java.util.List;

final class XmlNotificationData implements NotificationData {
  private final NotificationKind kind;
  private final String secondaryText;
  private final String title;
  private final String primaryText;
  private final List actions;

  /**
   * Mind the order: secondaryText comes before title and primaryText, so callers passing arguments
   * by position must follow it.
   */
  XmlNotificationData(NotificationKind kind, String secondaryText, String title, String primaryText, List actions) {
    this.kind = kind;
    this.secondaryText = secondaryText;
    this.title = title;
    this.primaryText = primaryText;
    this.actions = actions;
  }
}
