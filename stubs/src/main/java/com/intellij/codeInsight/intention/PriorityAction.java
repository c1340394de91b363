// Stand-in for the host platform's PriorityAction: an intention placed by its priority.
package com.intellij.codeInsight.intention;

public interface PriorityAction {
  Priority getPriority();

  enum Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
}
