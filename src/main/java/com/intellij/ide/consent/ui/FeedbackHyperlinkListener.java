/*
 * Takes hyperlink events from a JEditorPane for the GdprConsentPanel. The body of hyperlinkUpdate
 * is empty, so activating, entering or leaving a link has no effect.
 */
package com.intellij.ide.consent.ui;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class FeedbackHyperlinkListener implements HyperlinkListener {
  private final GdprConsentPanel panel;
  private final JEditorPane pane;

  FeedbackHyperlinkListener(GdprConsentPanel panel, JEditorPane pane) {
    this.panel = panel;
    this.pane = pane;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
  }
}
