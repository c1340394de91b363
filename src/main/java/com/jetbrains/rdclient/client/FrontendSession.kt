package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.framework.IProtocol

/** The frontend's session with its backend and the protocol it runs on: set by the session start, null without one. */
class FrontendSessionHolder {
  @Volatile
  var current: Pair<ClientAppSession, IProtocol>? = null

  companion object {
    fun getInstance(): FrontendSessionHolder = service()
  }
}

fun getFrontendSessionOrNull(application: Application): ClientAppSession? =
  application.getService(FrontendSessionHolder::class.java).current?.first

val ClientAppSession.protocol: IProtocol
  get() = FrontendSessionHolder.getInstance().current?.takeIf { it.first == this }?.second
          ?: throw IllegalStateException("No protocol for session $this")
