/*
 * Holds the parts of the feedback form together with its GdprConsentPanel: the description pane,
 * the input field and the submit button, all of them fixed at construction.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.JButton;
import javax.swing.JEditorPane;

final class FeedbackFormUpdater {
  private final GdprConsentPanel panel;
  private final JEditorPane description;
  private final JBTextField field;
  private final JButton submit;

  FeedbackFormUpdater(GdprConsentPanel panel, JEditorPane description, JBTextField field, JButton submit) {
    this.panel = panel;
    this.description = description;
    this.field = field;
    this.submit = submit;
  }
}
