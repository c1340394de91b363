// Stand-in for the host platform's ClientProjectSession: a client's session in one project, with its per-client
// project services (see ClientSessions.kt).
package com.intellij.openapi.client;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.project.Project;

public interface ClientProjectSession {
  Project getProject();

  ClientId getClientId();

  ClientAppSession getAppSession();

  <T> T getService(Class<T> serviceClass);

  default boolean isController() {
    return getAppSession().isController();
  }
}
