/*
 * Shared colour constants, where LABEL_FOREGROUND is AWT's Color.GRAY.
 */
package com.intellij.ide.consent.ui;

import java.awt.Color;

public final class PanelColors {
  public static final Color LABEL_FOREGROUND = Color.GRAY;
}
