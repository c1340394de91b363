package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.PatchEngine

// The patch engine of a client's session.
fun getEngine(session: ClientAppSession): PatchEngine = session.getService(PatchEngine::class.java)
