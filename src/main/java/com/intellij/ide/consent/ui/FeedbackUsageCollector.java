/*
 * Returns one shared collector for every key, and its logEvent has an empty body. SERVICE_CLICKED
 * and SERVICE_ID are distinct plain Objects, so they can be told apart only by identity.
 */
package com.intellij.ide.consent.ui;

import com.intellij.internal.statistic.eventLog.events.FusInputEvent;

public final class FeedbackUsageCollector {
  public static final Object SERVICE_CLICKED = new Object();
  public static final Object SERVICE_ID = new Object();
  private static final FeedbackUsageCollector INSTANCE = new FeedbackUsageCollector();

  public static FeedbackUsageCollector getInstance(long key) {
    return INSTANCE;
  }

  public void logEvent(Object event, Object field, String value, long key, FusInputEvent inputEvent) {
  }
}
