/*
 * Keeps one shared, observable list of forwarded ports and lets subclasses add ports in two ways:
 * directly, or in reverse after the connected client confirms. Both creation paths must run on the
 * event dispatch thread and require forwarding to be switched on. Each path builds a
 * ForwardedPortImpl and lets ForwardedPortValidator reject it before anything changes. Only then
 * is the port appended to the list, which all queries and removals read. Log and error texts are
 * not literals: they are looked up in a packed string table in the companion object, decoded on
 * first use and cached per slot.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {
  /**
   * Only checked at creation time through assertPortForwardingEnabled, so switching it off later
   * does not remove ports already in the list.
   */
  val portForwardingEnabled: Property<Boolean> = Property(false)

  /**
   * Single source of truth for ports created by this manager. It holds only ForwardedPortImpl,
   * which removePort relies on when it casts its argument.
   */
  private val mutableForwardedPortsList = ViewableList<ForwardedPortImpl>()
  /**
   * Read-only view over the same list, so callers and filters see every later add and remove.
   */
  internal val forwardedPorts: IViewableList<ForwardedPortImpl>
    get() = mutableForwardedPortsList

  /**
   * Adapts the result-based createDirectPort to the older exception style. On success it returns
   * the port; on a duplicate it throws PortAlreadyForwardedException; on any other error it throws
   * IllegalStateException with the error's message.
   */
  @Deprecated(message = "Please use tryCreatePort() method instead.")
  protected fun createPort(
    portNumber: Int,
    labels: Set<String>,
    configuration: PortConfiguration,
    presentation: PortPresentation
  ): ForwardedPort {
    return when (val result = createDirectPort(portNumber, configuration, presentation, labels)) {
      is PortForwardingResult.Success -> result.port
      else -> {
        // Every non-Success result is expected to be an Error subtype; if not, this cast throws
        // ClassCastException.
        result as PortForwardingResult.Error
        // A per-client reversed configuration collides with ports on the frontend side, every
        // other kind with ports on the backend side, so the matching filter is chosen to find the
        // clashing port.
        val sameForwardedPorts = when (result) {
          is PortForwardingResult.PortAlreadyForwarded -> {
            if (isPerClientReversedForwardedPort(configuration)) {
              ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, portNumber)
            } else {
              ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
            }
          }
          else -> error(result.message)
        }
        // single() needs exactly one clashing port: zero matches or several matches make it throw
        // instead of raising PortAlreadyForwardedException.
        throw PortAlreadyForwardedException(result.message, sameForwardedPorts.single())
      }
    }
  }

  /**
   * Registers a port at once, with no confirmation step, and reports the outcome as a
   * PortForwardingResult instead of throwing for expected failures.
   */
  protected fun createDirectPort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet()
  ): PortForwardingResult {
    val stringKey = 18083610725502L
    // The thread assertion and the enabled check run first, so a call from a wrong thread or while
    // disabled fails before any port object is built.
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()

    val forwardedPort = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)

    // The validator receives a snapshot copy of the current list. A non-null result is a rejection
    // and is returned as is, leaving the list unchanged.
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }

    // The runtime class name and the moniker only feed the log line below; they do not affect the
    // result.
    val configurationType = forwardedPort.configuration::class.java.simpleName
    val moniker = getMoniker(configuration)
    logger.info(decrypt(-1798411470 - 4998, -1798411470 - -3350, stringKey.toInt()) + portNumber +
                decrypt(-1798411470 - 5007, 1798411470 + 4103, stringKey.toInt()) + configurationType +
                decrypt(-1798411470 - 5008, 1798411470 + 14087, stringKey.toInt()) + moniker +
                decrypt(-1798411470 - 5009, 1798411470 + 13840, stringKey.toInt()) + labels)
    // Adding to the observable list is the step that publishes the port to anything watching
    // forwardedPorts.
    mutableForwardedPortsList.add(forwardedPort)
    logger.info(decrypt(-1798411470 - 5010, -1798411470 - 5572, stringKey.toInt()) + portNumber)
    return PortForwardingResult.Success(forwardedPort)
  }

  /**
   * Works like createDirectPort but suspends to ask the client before registering. Validation runs
   * first, so the client is only asked about ports that passed it.
   */
  protected suspend fun createReversePort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet()
  ): PortForwardingResult {
    val stringKey = 12135452123704L
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()

    val forwardedPort = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)

    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }

    // If the client refuses, the port is never added, and the caller gets DeclinedByUsers carrying
    // the port number.
    if (!isForwardingConfirmed(portNumber)) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }
    mutableForwardedPortsList.add(forwardedPort)
    logger.info(decrypt(2125431120 + 30864, 2125431120 + 6136, stringKey.toInt()) + portNumber)
    return PortForwardingResult.Success(forwardedPort)
  }

  override fun isPortForwardingEnabled(): Boolean {
    return portForwardingEnabled.value
  }

  /**
   * Returns false without changing anything when the port is not in this manager's list, for
   * example after an earlier removal. Otherwise it marks the port invalid first and then removes
   * it, so holders of the object see it as invalid by the time it disappears.
   */
  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val stringKey = 30067462450426L
    logger.info(decrypt(1603641450 - (-22228).toChar().code, -1603641450 - -(-14235).toChar().code, stringKey.toInt()) +
                port.targetPortNumber)
    if (port !in mutableForwardedPortsList) {
      if (logger.isDebugEnabled) {
        logger.debug(decrypt(1603641450 - (-22227).toChar().code, -1603641450 - -(-1560).toChar().code, stringKey.toInt()) +
                     port.targetPortNumber +
                     decrypt(1603641450 - (-22226).toChar().code, 1603641450 - (-13294).toChar().code, stringKey.toInt()))
      }
      return false
    }
    (port as ForwardedPortImpl).setValid(false)
    return mutableForwardedPortsList.remove(port)
  }

  /**
   * Returns a new filtered list, so later changes to the manager do not alter what the caller got.
   */
  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> {
    return mutableForwardedPortsList.filter { label in it.labels }
  }

  /**
   * toList copies the list, so the caller can iterate it without seeing concurrent adds or
   * removes.
   */
  @RequiresEdt
  override fun getPorts(): List<ForwardedPort> {
    return mutableForwardedPortsList.toList()
  }

  @Deprecated(
    message = "Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager]."
  )
  /**
   * Considers only DIRECT ports whose target number matches; reversed ports with the same number
   * are left out.
   */
  @RequiresEdt
  override fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    return ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(
      forwardedPorts,
      PortDirectionType.DIRECT,
      hostPortNumber,
    )
  }

  /**
   * require throws IllegalArgumentException, not IllegalStateException, when forwarding is
   * disabled.
   */
  private fun assertPortForwardingEnabled() {
    val stringKey = 85993561821705L
    require(isPortForwardingEnabled()) {
      decrypt(273412020 - (-23061).toChar().code, 273412020 - (-11686).toChar().code, stringKey.toInt())
    }
  }

  /**
   * Gives a short descriptor for the log line: the exposed URL for URL exposure, or the forwarding
   * type for TCP. Any other configuration class throws IllegalStateException.
   */
  private fun getMoniker(configuration: PortConfiguration): String {
    val stringKey = 27567963811856L
    return when (configuration) {
      is PortConfiguration.UrlExposure -> configuration.exposedUrl
      is PortConfiguration.TcpForwarding -> configuration.type.toString()
      else -> error(decrypt(1431284400 - 16093, 1431284400 - 25572, stringKey.toInt()) + configuration::class.java)
    }
  }

  /**
   * Validates a port against the manager state, with isPerClient choosing which configuration
   * kinds count as acceptable.
   */
  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    val stringKey = 19184237186941L
    // The target number must be in the valid range before any configuration-specific check runs.
    check(port.targetPortNumber in PortForwardingConfiguration.validPortsRange) {
      decrypt(1381739940 - 22757, 1381739940 - 29904, stringKey.toInt()) + port.targetPortNumber +
      decrypt(1381739940 - 22772, 1381739940 - 18271, stringKey.toInt())
    }

    val configuration = port.configuration
    // A global configuration used outside the per-client path only needs the target number to be
    // free on the backend.
    if (isGlobalForwardedPort(configuration) && !isPerClient) {
      assertPortNotForwarded(port.targetPortNumber)
      return
    }
    // On the per-client path, both TCP configuration kinds also need their preferred number in
    // range. This adds to the target check above.
    if (configuration is PerClientTcpForwardingConfigurationImpl && isPerClient) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
      return
    }
    if (configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClient) {
      assertPortNumber(configuration.attributes.preferredPortNumber)
      assertPortNotForwarded(port.targetPortNumber)
      return
    }

    // Anything left must be an exposed-port configuration. For example, a global configuration
    // checked with isPerClient true skips every branch above and fails here unless it is also
    // exposed.
    check(isExposedPort(configuration)) {
      decrypt(1381739940 - 22771, 1381739940 - 25048, stringKey.toInt()) + configuration::class.java.name
    }
  }

  /**
   * Same range test as assertPortNumberInRange; the two differ only in the message text.
   */
  private fun assertPortNumber(portNumber: Int) {
    val stringKey = 3555977188594L
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decrypt(255717570 + 7803, -255717570 - 20646, stringKey.toInt()) + portNumber
    }
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val stringKey = 3960658212093L
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decrypt(-698340960 - 14957, -698340960 - 11382, stringKey.toInt()) + PortForwardingConfiguration.validPortsRange +
      decrypt(-698340960 - 14956, -698340960 + -(-30021).toChar().code, stringKey.toInt()) + portNumber
    }
  }

  /**
   * Throws when any backend-side port already uses this number, and reports the first such port as
   * the conflicting one.
   */
  private fun assertPortNotForwarded(portNumber: Int) {
    val stringKey = 47919947478264L
    val sameNumberPorts = ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
    if (sameNumberPorts.isNotEmpty()) {
      throw PortAlreadyForwardedException(
        decrypt(-997311630 + -(-29630).toChar().code, 997311630 + 31216, stringKey.toInt()) + portNumber +
        decrypt(-997311630 + -(-29633).toChar().code, 997311630 + 25132, stringKey.toInt()),
        sameNumberPorts.first()
      )
    }
  }

  /**
   * Suspends until the client answers the confirmation call for this port number, then returns its
   * boolean answer.
   */
  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val stringKey = 12473773329613L
    // Without a controller session there is nobody to ask, so this throws IllegalStateException
    // instead of returning false.
    val clientSession = application.getControllerSessionOrNull()
                        ?: error(decrypt(-1188280620 - 28621, -1188280620 + -(-21171).toChar().code, stringKey.toInt()) + portNumber)
    val askReverseForwardingConfirmation = clientSession.protocol.portForwardingModel.askReverseForwardingConfirmation
    // startSuspending sends the port number over the client protocol and suspends until the reply
    // arrives.
    val isForwardingConfirmed = askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info(decrypt(-1188280620 - 28572, 1188280620 + 31322, stringKey.toInt()) + portNumber +
                decrypt(-1188280620 - 28571, -1188280620 + -(-27255).toChar().code, stringKey.toInt()) + isForwardingConfirmed)
    return isForwardingConfirmed
  }

  companion object {
    /**
     * Built once when the class loads. Both this table and the cache have 36 slots, and any slot
     * index decrypt computes must fall below 36.
     */
    private val encodedStrings = readStringTable()
    /**
     * Lazy cache: a slot stays null until decrypt first decodes it.
     */
    private val decodedStrings = arrayOfNulls<String>(36)
    private val logger = Logger.getInstance(PortForwardingManagerImpl::class.java)

    // Splits the packed data into length-prefixed chunks and unmasks each of them.
    private fun readStringTable(): Array<String?> {
      // Entries are stored one after another in two packed sections. The first chunk of each
      // section has a fixed length; after it, each chunk's length is read from the character that
      // follows the previous chunk.
      val table = arrayOfNulls<String>(36)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 6
      var position = -1
      var chunkKey = 69
      var secondPart = false
      while (true) {
        // position starts at -1 so that this increment moves past the length character and lands
        // on the first character of the chunk.
        position++
        table[count++] = decodeChunk(data.substring(position, position + chunkLength), chunkKey)
        position += chunkLength
        if (position < dataLength) {
          // Reads the length of the next chunk, then loops to decode it.
          chunkLength = data[position].code
          continue
        }
        // After the second section is used up, reading stops. Otherwise the loop switches to the
        // second section, with its own first-chunk length and chunk key.
        if (secondPart) break
        data = ""
        dataLength = data.length
        chunkLength = '/'.code
        position = -1
        chunkKey = 40
        secondPart = true
      }
      return table
    }

    /**
     * Undoes a simple XOR mask: each character is XORed with the chunk key combined with a mask
     * that repeats every 7 positions.
     */
    private fun decodeChunk(chunk: String, chunkKey: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        val mask = when (index % 7) {
          0 -> 104
          1 -> 120
          2 -> 95
          3 -> 72
          4 -> 70
          5 -> 68
          else -> 60
        }
        // XOR reverses itself, so the same key and mask give back the packed character.
        chars[index] = (chars[index].code xor (chunkKey xor mask)).toChar()
        index++
      } while (index < chars.size)
      // Interning makes repeated decodes of the same text share one String instance.
      return String(chars).intern()
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // Folds id and key with a fixed constant and keeps the low 16 bits. Callers pass values
      // chosen so that the result picks one of the 36 table slots.
      val slot = (id xor key xor 0xffffdbd5.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // A lookup table maps the low byte of the entry's first character to a shift value between
        // 0 and 255.
        val shift = when (chars[0].code and 0xff) {
          0 -> 47; 1 -> 174; 2 -> 108; 3 -> 141; 4 -> 225; 5 -> 50; 6 -> 49; 7 -> 97
          8 -> 189; 9 -> 247; 10 -> 185; 11 -> 178; 12 -> 169; 13 -> 180; 14 -> 61; 15 -> 241
          16 -> 38; 17 -> 161; 18 -> 175; 19 -> 213; 20 -> 220; 21 -> 68; 22 -> 136; 23 -> 170
          24 -> 171; 25 -> 149; 26 -> 101; 27 -> 80; 28 -> 33; 29 -> 219; 30 -> 96; 31 -> 182
          32 -> 229; 33 -> 187; 34 -> 134; 35 -> 30; 36 -> 179; 37 -> 142; 38 -> 145; 39 -> 201
          40 -> 235; 41 -> 255; 42 -> 64; 43 -> 28; 44 -> 130; 45 -> 56; 46 -> 236; 47 -> 65
          48 -> 8; 49 -> 133; 50 -> 191; 51 -> 127; 52 -> 36; 53 -> 233; 54 -> 58; 55 -> 84
          56 -> 115; 57 -> 168; 58 -> 147; 59 -> 46; 60 -> 205; 61 -> 11; 62 -> 193; 63 -> 104
          64 -> 162; 65 -> 155; 66 -> 119; 67 -> 222; 68 -> 118; 69 -> 48; 70 -> 223; 71 -> 186
          72 -> 148; 73 -> 32; 74 -> 39; 75 -> 116; 76 -> 63; 77 -> 43; 78 -> 250; 79 -> 51
          80 -> 128; 81 -> 19; 82 -> 246; 83 -> 110; 84 -> 109; 85 -> 9; 86 -> 6; 87 -> 16
          88 -> 243; 89 -> 10; 90 -> 37; 91 -> 132; 92 -> 91; 93 -> 123; 94 -> 124; 95 -> 90
          96 -> 252; 97 -> 7; 98 -> 199; 99 -> 188; 100 -> 52; 101 -> 79; 102 -> 208; 103 -> 248
          104 -> 192; 105 -> 99; 106 -> 164; 107 -> 154; 108 -> 81; 109 -> 23; 110 -> 73; 111 -> 202
          112 -> 24; 113 -> 228; 114 -> 231; 115 -> 216; 116 -> 17; 117 -> 218; 118 -> 20; 119 -> 29
          120 -> 156; 121 -> 117; 122 -> 143; 123 -> 113; 124 -> 249; 125 -> 13; 126 -> 158; 127 -> 207
          128 -> 172; 129 -> 106; 130 -> 121; 131 -> 57; 132 -> 253; 133 -> 153; 134 -> 100; 135 -> 12
          136 -> 194; 137 -> 120; 138 -> 82; 139 -> 254; 140 -> 45; 141 -> 215; 142 -> 25; 143 -> 35
          144 -> 107; 145 -> 41; 146 -> 86; 147 -> 204; 148 -> 198; 149 -> 78; 150 -> 177; 151 -> 67
          152 -> 226; 153 -> 238; 154 -> 59; 155 -> 176; 156 -> 221; 157 -> 197; 158 -> 60; 159 -> 26
          160 -> 135; 161 -> 209; 162 -> 27; 163 -> 184; 164 -> 44; 165 -> 203; 166 -> 77; 167 -> 92
          168 -> 163; 169 -> 94; 170 -> 129; 171 -> 211; 172 -> 31; 173 -> 150; 174 -> 245; 175 -> 173
          176 -> 5; 177 -> 230; 178 -> 137; 179 -> 227; 180 -> 72; 181 -> 146; 182 -> 183; 183 -> 140
          184 -> 239; 185 -> 160; 186 -> 237; 187 -> 71; 188 -> 126; 189 -> 217; 190 -> 224; 191 -> 89
          192 -> 15; 193 -> 214; 194 -> 138; 195 -> 74; 196 -> 195; 197 -> 2; 198 -> 105; 199 -> 240
          200 -> 3; 201 -> 85; 202 -> 111; 203 -> 76; 204 -> 190; 205 -> 55; 206 -> 232; 207 -> 152
          208 -> 103; 209 -> 0; 210 -> 196; 211 -> 53; 212 -> 159; 213 -> 122; 214 -> 251; 215 -> 69
          216 -> 125; 217 -> 66; 218 -> 131; 219 -> 42; 220 -> 40; 221 -> 87; 222 -> 98; 223 -> 70
          224 -> 212; 225 -> 21; 226 -> 181; 227 -> 75; 228 -> 62; 229 -> 4; 230 -> 242; 231 -> 206
          232 -> 244; 233 -> 200; 234 -> 102; 235 -> 88; 236 -> 166; 237 -> 151; 238 -> 18; 239 -> 144
          240 -> 22; 241 -> 234; 242 -> 157; 243 -> 95; 244 -> 14; 245 -> 165; 246 -> 112; 247 -> 139
          248 -> 34; 249 -> 1; 250 -> 114; 251 -> 167; 252 -> 54; 253 -> 93; 254 -> 83
          else -> 210
        }
        // Two running keys are taken from seed xor key: one from bits 0 to 7 for even positions
        // and one from bits 8 to 15 for odd positions. Each is lowered by the shift and wrapped
        // into 0 to 255; for example, a low byte of 10 with shift 30 gives -20 + 256 = 236.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            // After each character, its key is rotated right by 3 within 8 bits and XORed with the
            // decoded character. So every output depends on all earlier characters at the same
            // parity. For example, key 16 rotates to 2 (16 >>> 3 = 2, and 16 << 5 = 512 is dropped
            // by the mask), then 2 is XORed with the character.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          } else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // The decoded text is cached, so each slot's chain of XORs runs only once per class load.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
