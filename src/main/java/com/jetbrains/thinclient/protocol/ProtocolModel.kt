package com.jetbrains.thinclient.protocol

import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.client.protocol

/** The protocol of the frontend's session with the backend that opened this project. */
fun Project.protocolModel(): IProtocol = checkNotNull(getFrontendSessionOrNull(application)) { "No frontend session" }.protocol
