/*
 * A singleton created eagerly: getInstance ignores its key and returns the same instance for every
 * caller.
 */
package com.intellij.ide.consent.ui;

public final class SessionManager {
  private static final SessionManager INSTANCE = new SessionManager();

  public static SessionManager getInstance(long key) {
    return INSTANCE;
  }

  public void restartSession(short keyHigh, int keyMiddle, char keyLow) {
  }
}
