package com.jetbrains.codeWithMe.model

// Protocol model of the host's response to a connection request.
class ConnectionResponse
