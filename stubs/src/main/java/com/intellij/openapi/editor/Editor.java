// Stand-in for the host platform's Editor: a text editor, over a document (never disposed here).
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  default boolean isDisposed() {
    return false;
  }
}
