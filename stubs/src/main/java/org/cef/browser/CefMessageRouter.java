// Stand-in for the JCEF message router of the host's runtime, whose subclasses hand their configuration to its
// constructor (the router of the JCEF API on Maven Central takes none); the rest of org.cef comes from that API.
package org.cef.browser;

import org.cef.handler.CefMessageRouterHandler;

public abstract class CefMessageRouter {
  protected CefMessageRouter(CefMessageRouterConfig config) {
  }

  public abstract void dispose();

  public abstract boolean addHandler(CefMessageRouterHandler handler, boolean first);

  public abstract boolean removeHandler(CefMessageRouterHandler handler);

  public abstract void cancelPending(CefBrowser browser, CefMessageRouterHandler handler);

  public static class CefMessageRouterConfig {
  }
}
