/*
 * Package-private JBBox subclass whose constructor only passes the layout axis on.
 */
package com.intellij.ide.consent.ui;

import com.intellij.ui.components.JBBox;

final class ServiceIconBox extends JBBox {
  ServiceIconBox(int axis) {
    super(axis);
  }
}
