/*
 * A static method that maps a long key to a String and may throw IOException.
 */
package com.intellij.ide.consent.ui;

import java.io.IOException;

public final class SessionLinks {
  public static String getSessionUrl(long key) throws IOException {
    return null;
  }
}
