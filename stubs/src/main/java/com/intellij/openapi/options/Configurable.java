// Stand-in for the host platform's settings pages (types and members only): a configurable and the roles it may
// take in the Settings dialog.
package com.intellij.openapi.options;

import java.awt.Component;
import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() {
  }

  default void disposeUIResources() {
  }

  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProgress(boolean start);

    void showProject(boolean hasProject);
  }

  interface TopComponentProvider {
    default boolean isAvailable() {
      return true;
    }

    Component getCenterComponent(TopComponentController controller);
  }

  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  interface NoScroll {
  }

  interface NoMargin {
  }

  interface ClassCastChecker {
    <T> boolean tryToCast(Class<T> type);
  }
}
