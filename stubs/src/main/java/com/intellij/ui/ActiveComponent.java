// Stand-in for the host platform's ActiveComponent: a component of a popup's title bar.
package com.intellij.ui;

public interface ActiveComponent {
}
