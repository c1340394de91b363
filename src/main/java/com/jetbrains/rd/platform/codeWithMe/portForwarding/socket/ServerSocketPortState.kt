package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

// The state of the server socket behind a forwarded port.
class ServerSocketPortState
