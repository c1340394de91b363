package com.intellij.platform.split.connection.network.turn.message.request

import org.ice4j.message.Request
import org.ice4j.stack.StunStack
import org.ice4j.stack.TransactionID

/** A STUN/TURN request under its own transaction id. */
class TurnRequest(val name: String, val transactionId: TransactionID, val request: Request) {
  fun encode(stunStack: StunStack): ByteArray = request.encode(stunStack)
}

object TurnRequestCreator {
  /** Builds a request with [build] under a new transaction id. */
  fun create(name: String, build: (TransactionID) -> Request): TurnRequest {
    val transactionId = TransactionID.createNewTransactionID()
    // The id is also set on the request, so the response echoes the key that TurnClient waits on.
    val request = build(transactionId).apply { setTransactionID(transactionId.bytes) }
    return TurnRequest(name, transactionId, request)
  }
}
