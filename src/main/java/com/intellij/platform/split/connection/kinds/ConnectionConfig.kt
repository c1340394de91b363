package com.intellij.platform.split.connection.kinds

/** The kinds of connection, each known by its code (the ordinal). */
enum class ConnectionConfig {
  /**
   * Order matters: the ordinal is the code, so inserting or reordering entries changes the codes.
   */
  SOCKET,
  QUIC,
  TURN,
}
