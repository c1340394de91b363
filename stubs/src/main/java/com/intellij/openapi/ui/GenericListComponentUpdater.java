// Stand-in for the host platform's GenericListComponentUpdater: what updates a chooser's items in the background
// (a type only here).
package com.intellij.openapi.ui;

public interface GenericListComponentUpdater<T> {
}
