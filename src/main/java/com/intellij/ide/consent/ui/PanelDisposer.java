/*
 * Keeps a final reference to one GdprConsentPanel and has no methods.
 */
package com.intellij.ide.consent.ui;

final class PanelDisposer {
  private final GdprConsentPanel panel;

  PanelDisposer(GdprConsentPanel panel) {
    this.panel = panel;
  }
}
