// Stand-in for the host platform's AbstractProjectViewPane (members its subclass calls or overrides): a pane of the
// Project View showing a tree.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;

import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;

public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected JTree myTree;

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public interface ProjectViewPaneWithAsyncSelect {
  }

  public abstract String getId();

  public abstract int getWeight();

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract boolean supportsManualOrder();

  public abstract boolean supportsAbbreviatePackageNames();

  public abstract boolean supportsCompactDirectories();

  public abstract boolean supportsFlattenModules();

  public abstract boolean supportsHideEmptyMiddlePackages();

  public abstract boolean supportsShowExcludedFiles();

  public abstract boolean supportsShowLibraryContents();

  public abstract boolean supportsShowModules();

  public abstract boolean supportsFoldersAlwaysOnTop();

  public abstract boolean supportsSortByType();

  public abstract boolean supportsSortByTime();

  public abstract JComponent createComponent();

  @Override
  public void dispose() {
  }

  public void uiDataSnapshot(DataSink sink) {
  }

  /**
   * Does nothing here, while the platform pane sets up drag and drop on its tree.
   */
  protected void enableDnD() {
  }

  public abstract SelectInTarget createSelectInTarget();

  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);

  public JTree getTree() {
    return myTree;
  }

  /**
   * Always empty in this stub, unlike the platform pane, which returns the selected tree nodes of
   * the given class.
   */
  public <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    return List.of();
  }
}
