// Stand-in for the host platform's HierarchicalConfigurable: a settings page placed under a parent.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;

public interface HierarchicalConfigurable extends SearchableConfigurable {
  String getParentId();

  HierarchicalConfigurable addChild(Configurable configurable);
}
