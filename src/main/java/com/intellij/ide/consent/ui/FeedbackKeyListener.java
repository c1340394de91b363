/*
 * A KeyAdapter bound to a feedback field and its panel. It overrides no key method, so every
 * keystroke falls through to the empty adapter methods.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBTextField;

import java.awt.event.KeyAdapter;

final class FeedbackKeyListener extends KeyAdapter {
  private final GdprConsentPanel panel;
  private final JBTextField field;

  FeedbackKeyListener(GdprConsentPanel panel, JBTextField field) {
    this.panel = panel;
    this.field = field;
  }
}
