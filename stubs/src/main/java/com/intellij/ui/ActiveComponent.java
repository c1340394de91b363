// Stand-in for the host platform's ActiveComponent: a component of a popup's title bar.
package com.intellij.ui;

import javax.swing.JComponent;

public interface ActiveComponent {
  JComponent getComponent();
}
