package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientKind
import com.jetbrains.rd.framework.IProtocol

// A remote client's session on the backend, over the protocol of the client's connection.
class RemoteAppSessionImpl(clientId: ClientId, kind: ClientKind, val protocol: IProtocol) : ClientAppSessionImpl(clientId, kind)

/**
 * Works only on a RemoteAppSessionImpl; any other session kind fails here with a
 * ClassCastException.
 */
val ClientAppSession.protocol: IProtocol get() = (this as RemoteAppSessionImpl).protocol
