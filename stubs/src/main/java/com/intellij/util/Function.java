// Stand-in for the host platform's Function: turns a parameter into a result.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
