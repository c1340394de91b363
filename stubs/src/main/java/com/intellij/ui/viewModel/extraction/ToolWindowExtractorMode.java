// Stand-in for the host platform's ToolWindowExtractorMode: how a tool window reaches a client (called members only).
package com.intellij.ui.viewModel.extraction;

public enum ToolWindowExtractorMode {
  DISABLE, MIRROR, FALLBACK, PER_CLIENT, PROJECTOR_INSTANCING, PROJECTOR_STEALING, UNSUPPORTED;

  public boolean isUnsupported() {
    return this == UNSUPPORTED;
  }
}
