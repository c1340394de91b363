/*
 * A Swing component that holds the Consent it is built with. runCallback takes a key and has no
 * effect.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ide.gdpr.Consent;

import javax.swing.JComponent;

public class ConsentForm extends JComponent {
  private final Consent consent;

  public ConsentForm(Consent consent, long key) {
    this.consent = consent;
  }

  public void runCallback(long key) {
  }
}
