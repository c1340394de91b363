package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime

// Told by the frontend's session start of each application session.
interface ClientSessionListener {
  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession)
}
