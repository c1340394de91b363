/*
 * Builds a new JButton with the given text and adds the listener to it. The key has no effect on
 * the result.
 */
package com.intellij.ide.consent.ui;

import java.awt.event.ActionListener;
import javax.swing.JButton;

public final class ButtonFactory {
  public static JButton createButton(long key, String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    return button;
  }
}
