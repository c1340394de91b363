/*
 * Checks whether a requested port forwarding may be added next to the ports already forwarded. It
 * returns null when the request passes, and otherwise a PortForwardingResult naming the first
 * check that failed. validatePort picks a set of checks by the configuration kind. Direct,
 * per-client direct and reversed ports get a range check, a duplicate check and a cycle check,
 * while exposed ports get only the range check. The cycle checks look for an existing direct port
 * and reversed port that mirror each other on the requested number. Message texts are held masked
 * in a table unpacked when the object is first used, then decoded lazily into a per-slot cache.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {
  /**
   * XOR masks applied by character position, cycling every seven characters, while the packed
   * table is unpacked. They are declared before stringTable so they are already filled when its
   * initializer runs.
   */
  private val partMasks = intArrayOf(68, 34, 29, 14, 119, 50, 96)

  /**
   * A 256-entry lookup indexed by the low byte of an entry's first character; decodeString
   * subtracts the picked value from both of its per-string keys.
   */
  private val keyShifts = intArrayOf(
    164, 52, 143, 168, 231, 36, 53, 142, 65, 32,
    120, 51, 192, 96, 42, 81, 40, 9, 181, 58,
    206, 114, 193, 253, 147, 45, 121, 198, 210, 163,
    37, 69, 150, 161, 214, 182, 234, 46, 1, 187,
    155, 49, 186, 47, 79, 98, 68, 251, 171, 196,
    136, 128, 139, 89, 137, 16, 8, 249, 209, 62,
    115, 71, 197, 104, 102, 22, 30, 7, 144, 24,
    222, 15, 153, 103, 151, 158, 191, 108, 10, 217,
    194, 111, 146, 243, 180, 207, 63, 244, 213, 178,
    250, 101, 38, 31, 5, 12, 225, 19, 130, 6,
    156, 219, 152, 122, 74, 73, 133, 226, 237, 14,
    140, 41, 118, 160, 208, 132, 48, 238, 77, 97,
    4, 85, 134, 154, 149, 78, 110, 88, 11, 112,
    188, 33, 184, 255, 34, 162, 240, 90, 169, 239,
    82, 229, 3, 18, 241, 66, 28, 75, 117, 148,
    177, 223, 91, 183, 190, 248, 224, 70, 228, 254,
    43, 2, 86, 107, 13, 100, 172, 119, 145, 26,
    123, 55, 95, 202, 199, 131, 99, 218, 29, 179,
    165, 189, 76, 233, 116, 221, 170, 235, 216, 129,
    220, 127, 106, 109, 200, 232, 167, 92, 212, 25,
    175, 138, 185, 27, 54, 72, 20, 56, 205, 39,
    21, 204, 67, 166, 174, 124, 230, 60, 113, 215,
    227, 247, 84, 126, 44, 176, 211, 141, 201, 83,
    125, 23, 0, 94, 159, 17, 57, 105, 50, 157,
    64, 87, 135, 59, 203, 35, 252, 246, 173, 93,
    195, 61, 80, 245, 236, 242)

  /**
   * Built once at object initialization and holding the still-masked entries; decodeString reads
   * it by slot and never writes to it.
   */
  private val stringTable: Array<String?> = unpackStringTable()
  /**
   * Decoded texts by slot, the same size as stringTable, so later calls for a slot return the
   * stored string without decoding again.
   */
  private val stringCache = arrayOfNulls<String>(8)

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)
  
  /**
   * Validates a new port forwarding request against the current [ports].
   * Returns null in case all requirements to the new [port] are satisfied,
   * otherwise a [PortForwardingResult] describing the reason.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    // The first matching kind wins, and global and per-client direct ports share one validator. A
    // configuration of no known kind throws IllegalStateException through error(), with its class
    // name appended to the message.
    val result = when {
      // For target port of direct forwarding:
      // - port is in the valid ports range
      // - target port is not already forwarded on the backend
      // - port does not cause cyclic forwarding
      // Per-client direct forwarding is validated the same way.
      isGlobalForwardedPort(port.configuration) -> validateDirectPort(ports, port)
      isPerClientDirectForwardedPort(port.configuration) -> validateDirectPort(ports, port)

      // For target port of reversed forwarding:
      // - port is in the valid ports range
      // - frontend port is not already forwarded by any front-end
      // - port does not cause cyclic forwarding
      isPerClientReversedForwardedPort(port.configuration) -> validateReversePort(ports, port)
      
      // For target port of exposed port:
      // - port is in the valid ports range
      isExposedPort(port.configuration) -> validateExposedPort(port)

      else -> error(decodeString(-943390470, 943384927, -943388862) + port.configuration::class.simpleName)
    }
    
    // The lambda builds the message only when debug logging is enabled; a null result means the
    // port passed.
    logger.debug { decodeString(-943390469, 943371694, -943388862) + result }
    return result
  }
  
  /**
   * Tests the inclusive bounds first..last, so both end values pass, while a number one beyond
   * either end yields PortOutOfValidRange carrying the number and the range.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? =
    if (PortForwardingConfiguration.validPortsRange.let { portNumber !in it.first..it.last }) PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange) else null

  /**
   * Checks run in order and the first failure returns: the range, then an existing backend
   * forwarding of the same target number, then a cycle. The require throws
   * IllegalArgumentException if this is called for another kind.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(isGlobalForwardedPort(forwardedPort.configuration) || isPerClientDirectForwardedPort(forwardedPort.configuration)) {
      decodeString(1255732060, 1255707727, 1255732450) + forwardedPort.configuration::class.java.simpleName
    }
    val targetPortNumber = forwardedPort.targetPortNumber
    validatePortInRange(targetPortNumber)?.let { return it }
    if (ForwardedPortsFilter.filterBackendForwardedPorts(ports, targetPortNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber = targetPortNumber)
    }
    if (isBackendCyclicForwarding(ports, targetPortNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber = targetPortNumber)
    }
    return null
  }
  
  /**
   * Mirrors validateDirectPort for reversed ports: the duplicate check looks at frontend
   * forwardings and the cycle check at the frontend side, both keyed on the target number.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(isPerClientReversedForwardedPort(forwardedPort.configuration)) {
      decodeString(1517549770, -1517523325, 1517551477) + forwardedPort.configuration::class.java.simpleName
    }
    val portNumber = forwardedPort.targetPortNumber
    validatePortInRange(portNumber)?.let { return it }
    if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber = portNumber)
    }
    if (isFrontendCyclicForwarding(ports, portNumber)) {
      return PortForwardingResult.CyclicForwardingError(portNumber = portNumber)
    }
    return null
  }

  /**
   * Exposed ports are only range-checked; duplicates and cycles are not considered.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    require(isExposedPort(forwardedPort.configuration)) {
      decodeString(317272312, -317273795, 317273924) + forwardedPort.configuration::class.simpleName
    }
    return validatePortInRange(forwardedPort.targetPortNumber)
  }

  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
  }
  
  /**
   * Collects DIRECT ports targeting portNumber and REVERSED ports whose counterpart is portNumber.
   * It returns false early if either set is empty, then tests every pair. Example, written as
   * target→counterpart: a direct port 8080→9090 and a reversed port 9090→8080 form a cycle for
   * 8080.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val backendDirectPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
      ports = ports, kind = PortDirectionType.DIRECT, portNumber = portNumber)
    if (backendDirectPorts.isEmpty()) return false
    val backendReversedPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
      ports = ports, kind = PortDirectionType.REVERSED, portNumber = portNumber)
    if (backendReversedPorts.isEmpty()) return false
    
    for (backendDirectPort in backendDirectPorts) {
      for (backendReversedPort in backendReversedPorts) {
        if (isPortsCauseCyclicForwarding(backendDirectPort, backendReversedPort)) {
          return true
        }
      }
    }
    return false
  }
  
  /**
   * Same pairing with the roles swapped: DIRECT ports whose counterpart is portNumber are tested
   * against REVERSED ports targeting it, so the cycle is found from the frontend number.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val frontendDirectPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(
      ports = ports, kind = PortDirectionType.DIRECT, portNumber = portNumber)
    if (frontendDirectPorts.isEmpty()) return false
    val frontendReversedPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
      ports = ports, kind = PortDirectionType.REVERSED, portNumber = portNumber)
    if (frontendReversedPorts.isEmpty()) return false
    
    for (frontendDirectPort in frontendDirectPorts) {
      for (frontendReversedPort in frontendReversedPorts) {
        if (isPortsCauseCyclicForwarding(frontendDirectPort, frontendReversedPort)) {
          return true
        }
      }
    }
    return false
  }
  
  /**
   * True only when each port's target equals the other port's counterpart, so the two forwardings
   * point back at each other.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber) {
      return false
    }
    if (directPort.counterpartPortNumber != reversePort.targetPortNumber) {
      return false
    }
    return true
  }

  // Unpacks the masked string table; each part after the first one is prefixed by its length
  private fun unpackStringTable(): Array<String?> {
    // Room for eight entries, matching stringCache; count is the next free slot across both packed
    // sources.
    val table = arrayOfNulls<String>(8)
    var count = 0
    // Each source gives the packed text, the length of its first part and a key that is combined
    // with partMasks. Each part after the first carries its length in the character just before
    // it.
    for ((packed, firstLength, partKey) in listOf(Triple("", 5, 21), Triple("", 'C'.code, 67))) {
      var length = firstLength
      var offset = -1
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + length).toCharArray()
        var j = 0
        do {
          // Unmasks by XOR with partKey combined with the mask for the position modulo seven.
          chars[j] = (chars[j].code xor (partKey xor partMasks[j % 7])).toChar()
          j++
        } while (j < chars.size)
        table[count++] = String(chars).intern()
        // offset now points at the next part's length character, and the loop's offset++ steps
        // past it before the part is read.
        offset += length
        if (offset >= packed.length) break
        length = packed[offset].code
      }
    }
    return table
  }

  // Decodes an entry of the string table once and caches the result
  private fun decodeString(index: Int, key: Int, seed: Int): String {
    // The three arguments fold into a table slot. The result must fall within 0..7, the size of
    // both tables, or the array access throws.
    val slot = (index xor seed xor 0x7ba) and 0xffff
    stringCache[slot]?.let { return it }
    val chars = stringTable[slot]!!.toCharArray()
    // The low byte of the first masked character selects a shift from keyShifts.
    val shift = keyShifts[chars[0].code and 0xff]
    val mixedKey = key xor seed
    // Two 8-bit keys come from the low and high bytes of key xor seed, each reduced by the shift
    // modulo 256. Example: a mixed key of 0x1234 with shift 64 gives evenKey 52-64+256=244 and
    // oddKey 18-64+256=210.
    var evenKey = (mixedKey and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    // Even and odd positions use separate keys. After each character, its key is rotated right by
    // three bits within a byte and XORed with the just-decoded character, so each output depends
    // on all earlier characters of the same parity.
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      } else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // The result is interned and stored, so the next call for this slot returns at the cache check
    // above.
    val decoded = String(chars).intern()
    stringCache[slot] = decoded
    return decoded
  }
}
