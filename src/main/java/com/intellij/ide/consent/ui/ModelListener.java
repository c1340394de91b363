/*
 * Keeps a final reference to one GdprConsentPanel and has no methods.
 */
package com.intellij.ide.consent.ui;

final class ModelListener {
  private final GdprConsentPanel panel;

  ModelListener(GdprConsentPanel panel) {
    this.panel = panel;
  }
}
