/*
 * Holds a final reference to the GdprConsentPanel it was created for.
 */
package com.intellij.ide.consent.ui;

final class HostListener {
  private final GdprConsentPanel panel;

  HostListener(GdprConsentPanel panel) {
    this.panel = panel;
  }
}
