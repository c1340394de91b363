// Stand-in for the host platform's Weighted: a settings page's weight among its siblings.
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
