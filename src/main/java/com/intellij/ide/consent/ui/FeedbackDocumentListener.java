/*
 * Listens to a feedback field's document for GdprConsentPanel. The bodies of all three callbacks
 * (insert, remove and the attribute change that Swing reports through changedUpdate) are empty, so
 * no edit changes the panel.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FeedbackDocumentListener implements DocumentListener {
  private final GdprConsentPanel panel;
  private final JBTextField field;

  FeedbackDocumentListener(GdprConsentPanel panel, JBTextField field) {
    this.panel = panel;
    this.field = field;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }
}
