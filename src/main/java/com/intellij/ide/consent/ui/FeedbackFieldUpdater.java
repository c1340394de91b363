/*
 * Ties a feedback JBTextField to its GdprConsentPanel, with both references final.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBTextField;

final class FeedbackFieldUpdater {
  private final GdprConsentPanel panel;
  private final JBTextField field;

  FeedbackFieldUpdater(GdprConsentPanel panel, JBTextField field) {
    this.panel = panel;
    this.field = field;
  }
}
