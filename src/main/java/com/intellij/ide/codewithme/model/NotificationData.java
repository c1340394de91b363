/*
 * A marker interface, with no methods, for notification content.
 */
package com.intellij.ide.codewithme.model;

public interface NotificationData {
}
