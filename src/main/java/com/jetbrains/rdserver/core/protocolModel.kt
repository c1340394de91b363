package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.solution

// The protocol model root of a client's session in a project.
val ClientProjectSession.protocolModel: Solution get() = appSession.protocol.solution
