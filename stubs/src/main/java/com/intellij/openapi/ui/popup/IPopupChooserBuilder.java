// Stand-in for the host platform's IPopupChooserBuilder: builds a popup to choose among a list's items.
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setTitle(String title);

  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setResizable(boolean forceResizable);

  IPopupChooserBuilder<T> setMovable(boolean forceMovable);

  IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

  JBPopup createPopup();
}
