// Stand-in for the host platform's IPopupChooserBuilder: builds a popup to choose among a list's items.
package com.intellij.openapi.ui.popup;

public interface IPopupChooserBuilder<T> {
  JBPopup createPopup();
}
