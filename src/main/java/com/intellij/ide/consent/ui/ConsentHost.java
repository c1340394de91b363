package com.intellij.ide.consent.ui;

// The window that shows the consent panel.
public interface ConsentHost {
  /**
   * Takes a 64-bit key split as high 16, middle 32, low 16 bits.
   */
  void addDisposable(short keyHigh, Object disposable, int keyMiddle, char keyLow);

  void close(long key, boolean exitCode, Object reason);
}
