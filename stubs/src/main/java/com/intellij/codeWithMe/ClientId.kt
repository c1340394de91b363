// Stand-in for the host platform's ClientId: the id of a client of this process; the local one is "Host".
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    val localId: ClientId = ClientId("Host")

    // The client whose work runs now: always the local one in this process.
    val currentOrNull: ClientId? get() = localId
  }
}
