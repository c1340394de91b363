/*
 * Hands out one shared instance whatever the key, and changing the feedback state has no effect.
 */
package com.intellij.ide.consent.ui;

public final class FeedbackSettings {
  private static final FeedbackSettings INSTANCE = new FeedbackSettings();

  public static FeedbackSettings getInstance(long key) {
    return INSTANCE;
  }

  public void changeFeedbackPerformedState(long key) {
  }
}
