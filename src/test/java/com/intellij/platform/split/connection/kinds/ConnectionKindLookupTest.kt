/*
 * Checks that every connection config is found by its ordinal. The codes just outside the range,
 * the entry count and -1, throw IllegalStateException.
 */
package com.intellij.platform.split.connection.kinds

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConnectionKindLookupTest {
  @Test
  fun `each kind's code finds that kind, an unknown code is refused`() {
    ConnectionConfig.entries.forEach { assertEquals(it, ConnectionKindLookup.findByCode(it.ordinal)) }
    assertThrows<IllegalStateException> { ConnectionKindLookup.findByCode(ConnectionConfig.entries.size) }
    assertThrows<IllegalStateException> { ConnectionKindLookup.findByCode(-1) }
  }
}
