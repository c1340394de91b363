// Stand-in for the host platform's ClientId: the id of a client of this process; the local one is "Host".
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    val localId: ClientId = ClientId("Host")
  }
}
