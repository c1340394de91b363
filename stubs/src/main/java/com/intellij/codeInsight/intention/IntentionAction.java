// Stand-in for the host platform's IntentionAction: an action offered at the caret, by its text.
package com.intellij.codeInsight.intention;

public interface IntentionAction {
  String getText();
}
