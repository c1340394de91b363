// Stand-in for the host platform's ConfigurableMarkerProvider: a marker text shown beside a settings page.
package com.intellij.openapi.options.newEditor;

public interface ConfigurableMarkerProvider {
  String getMarkerText();

  void setMarkerText(String text);
}
