/*
 * Static entry point that takes a JBTextField to set up.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBTextField;

public final class TextFieldSupport {
  public static void install(JBTextField field) {
  }
}
