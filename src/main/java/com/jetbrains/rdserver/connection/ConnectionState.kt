package com.jetbrains.rdserver.connection

// The decision on a client's connection.
enum class ConnectionState { USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED }
