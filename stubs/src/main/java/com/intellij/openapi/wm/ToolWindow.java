// Stand-in for the host platform's ToolWindow: a tool window of a project, by id; hiding it may run a callback.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

public interface ToolWindow {
  String getId();

  Project getProject();

  boolean isVisible();

  void hide(Runnable runnable);

  default void hide() {
    hide(null);
  }

  default boolean isShowStripeButton() {
    return true;
  }

  default ContentManager getContentManagerIfCreated() {
    return null;
  }
}
