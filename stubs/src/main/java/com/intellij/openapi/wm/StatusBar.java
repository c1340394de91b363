// Stand-in for the host platform's StatusBar: the status bar of a project frame and the editor it reports on.
package com.intellij.openapi.wm;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

public interface StatusBar {
  Project getProject();

  FileEditor getCurrentEditor();
}
