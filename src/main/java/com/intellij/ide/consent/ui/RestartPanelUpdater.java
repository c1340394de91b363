/*
 * Holds a restart JBBox and its GdprConsentPanel, both of them assigned once in the constructor.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBBox;

final class RestartPanelUpdater {
  private final GdprConsentPanel panel;
  private final JBBox restartPanel;

  RestartPanelUpdater(GdprConsentPanel panel, JBBox restartPanel) {
    this.panel = panel;
    this.restartPanel = restartPanel;
  }
}
