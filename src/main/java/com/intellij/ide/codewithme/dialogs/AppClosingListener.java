/*
 * A lifecycle listener that holds a closing Runnable and overrides none of the callbacks.
 */
package com.intellij.ide.codewithme.dialogs;

import com.intellij.ide.AppLifecycleListener;

final class AppClosingListener implements AppLifecycleListener {
  private final Runnable onClosing;

  AppClosingListener(Runnable onClosing) {
    this.onClosing = onClosing;
  }
}
