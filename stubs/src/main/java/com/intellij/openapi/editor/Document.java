// Stand-in for the host platform's Document: a text and its lines (separated by '\n').
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  int getTextLength();

  int getLineCount();

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);
}
