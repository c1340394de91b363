/*
 * getConsent returns null for every key, so callers must handle null.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ide.gdpr.Consent;

public final class ConsentProvider {
  public static Consent getConsent(long key) {
    return null;
  }
}
