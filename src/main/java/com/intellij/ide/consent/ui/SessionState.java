/*
 * A session state that can be stopped. It takes the user's actions: stop, cancel, terminate, a
 * typed text response and a chosen SupportService.
 */
package com.intellij.ide.consent.ui;

import com.jetbrains.support.service.SupportService;

public interface SessionState extends Stoppable {
  void stop(long key);

  void cancel(long key);

  void userResponseText(short keyHigh, int keyMiddle, char keyLow, String text);

  void terminate(long key);

  void typeSelected(long key, SupportService type);
}
