/*
 * Holds an ActionLink and its GdprConsentPanel, both of them set once at construction.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.ActionLink;

final class LinkVisibilityUpdater {
  private final GdprConsentPanel panel;
  private final ActionLink link;

  LinkVisibilityUpdater(GdprConsentPanel panel, ActionLink link) {
    this.panel = panel;
    this.link = link;
  }
}
