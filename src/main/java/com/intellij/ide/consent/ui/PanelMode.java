/*
 * Two panel modes. getHeader returns the title unchanged, and getCardName returns the constant's
 * name, so STATIC gives "STATIC".
 */
package com.intellij.ide.consent.ui;

public enum PanelMode {
  WITHOUT_CONSENT, STATIC;

  public String getHeader(long key, String title) {
    return title;
  }

  public String getCardName(long key, SessionModel model) {
    return name();
  }
}
