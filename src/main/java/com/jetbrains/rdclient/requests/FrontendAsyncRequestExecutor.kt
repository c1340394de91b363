package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

// Runs the frontend's asynchronous requests to the backend; -1: none queued yet.
class FrontendAsyncRequestExecutor {
  val lastQueuedRequest: Long = -1L

  companion object {
    /**
     * Returns the one application service, whatever session is passed.
     */
    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = service()
  }
}
