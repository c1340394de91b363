// Stand-in for the host platform's FileEditor: an editor open for a file (a type only here).
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}
