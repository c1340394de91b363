/*
 * A Swing component bound to its ConsentHost; the constructor does not store the key.
 */
package com.intellij.ide.consent.dialogs;

import com.intellij.ide.consent.ui.ConsentHost;

import javax.swing.JComponent;

public class QuitComponent extends JComponent {
  private final ConsentHost host;

  public QuitComponent(ConsentHost host, long key) {
    this.host = host;
  }
}
