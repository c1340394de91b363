/*
 * A JButton built with no text or icon that keeps its panel.
 */
package com.intellij.ide.consent.ui;

import javax.swing.JButton;

final class IconButton extends JButton {
  private final GdprConsentPanel panel;

  IconButton(GdprConsentPanel panel) {
    this.panel = panel;
  }
}
