// Stand-in for the host platform's Editor: a text editor, over a document.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  boolean isDisposed();
}
