/*
 * Returns the public address a STUN/TURN message reports, decoded from its XOR-MAPPED-ADDRESS
 * attribute.
 */
package com.intellij.platform.split.connection.network.turn.attribute

import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.XorMappedAddressAttribute
import org.ice4j.message.Message

object TurnAttributeCollector {
  /** The address that the XOR-MAPPED-ADDRESS of [message] carries. */
  fun getMappedAddress(message: Message): TransportAddress {
    // A missing attribute, or one of another class, ends in IllegalStateException rather than a
    // null result.
    val attribute = message.getAttribute(Attribute.XOR_MAPPED_ADDRESS) as? XorMappedAddressAttribute
                    ?: error("No mapped address in the message")
    return attribute.getAddress(message.transactionID)
  }
}
