/*
 * Lets callers ask, by key, whether something has stopped.
 */
package com.intellij.ide.consent.ui;

public interface Stoppable {
  boolean isStopped(long key);
}
