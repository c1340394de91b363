/*
 * Keeps a port forwarding tab's UI model in step with per-client port events.
 * PortForwardingTabStateUpdater receives listener callbacks, skips non-user TCP ports, and finds
 * the matching UI row through findForwardedPortUiDataForPort. It then either adds or removes rows
 * on the shared PortForwardingTabState or sets one property of the row it found. The lookup picks
 * one of three collections from the port's configuration and matches rows by target port number.
 * Log messages come from a companion table of masked strings that is filled once in the companion
 * init and decoded lazily on first use.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Listener that turns port events into changes on the given tab state; every row it creates is
 * built under the supplied lifetime.
 */
internal class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState,
) : PerClientPortListener {
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    // Each callback starts with this filter, so non-user TCP ports never reach the tab state.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // Additions that arrive while the state reports it is saving are dropped, so no row is created
    // for them; removals and property updates are still applied at that time.
    if (state.isSaving) {
      return
    }

    // Guards against duplicates: if a row in the port's collection already matches its target
    // number, no second row is added.
    val presentUiData = findForwardedPortUiDataForPort(port)
    if (presentUiData != null) {
      return
    }

    val uiData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(uiData)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port)

    // Removing a port that has no row only writes a log line; the state is left untouched.
    if (uiData == null) {
      logger.info(decryptString(-2064483570 - 7044, 2064483570 + 27802, 38562280878621L.toInt()))
      return
    }

    state.removeForwardedPort(uiData)
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // A missing row or a missing property silently ignores the event, and a null new name is
    // stored as an empty string.
    val uiData = findForwardedPortUiDataForPort(port) ?: return

    val nameProperty = uiData.nameProperty ?: return
    nameProperty.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port) ?: return

    val descriptionProperty = uiData.descriptionProperty ?: return
    descriptionProperty.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // A null new icon is ignored, so the row keeps its previous icon rather than losing it.
    if (newIcon == null) return

    val uiData = findForwardedPortUiDataForPort(port) ?: return

    val statusProperty = uiData.statusProperty ?: return
    statusProperty.icon?.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port) ?: return

    // Unlike name and description, a null tooltip is passed through as null rather than replaced
    // with an empty string.
    val tooltipProperty = uiData.tooltipProperty
    tooltipProperty?.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port)

    if (uiData == null) {
      logger.info(decryptString(1874038860 + 41086, -1874038860 - 54378, 101836095479132L.toInt()))
      return
    }

    // The read-only reason replaces the tooltip, so a null reason leaves the row read-only with
    // its tooltip cleared.
    uiData.isReadOnlyProperty.set(true)
    uiData.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port) ?: return
    // The exposed URL is written into the row's local port value, which is where the row shows its
    // link.
    val linkProperty = uiData.localPortValueProperty ?: return
    linkProperty.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val uiData = findForwardedPortUiDataForPort(port)
    // State changes for ports without a row are dropped without logging.
    uiData?.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // Reverse is checked first, so a reverse-forwarded configuration is only searched in
    // reverseForwardPorts, even if it would also count as exposed; everything else goes to
    // exposedPorts or directForwardPorts.
    val isReverse = isPerClientReversedForwardedPort(port.configuration)

    val collection = if (isReverse) {
      state.reverseForwardPorts
    }
    else {
      if (isExposedPort(port.configuration)) {
        state.exposedPorts
      }
      else{
        state.directForwardPorts
      }
    }

    // A row matches if its attached forwarded port has the same target number. Failing that, its
    // remote port text is parsed instead: for example, text "8080" matches a port whose
    // targetPortNumber is 8080, while non-numeric text never matches.
    fun isSame(data: ForwardedPortUiData): Boolean {
      val fp = data.forwardedPortProperty.value
      if (fp != null && fp.targetPortNumber == port.targetPortNumber) return true

      val intPort = data.remotePortValueProperty.value.toIntOrNull() ?: return false
      return intPort == port.targetPortNumber
    }

    // The first matching row wins, so if two rows share a target number, later events always
    // update the earlier one.
    val uiData = collection.firstOrNull { isSame(it) }
    // Logs every lookup; when nothing is found, the name and port parts are logged as null.
    logger.info(decryptString(860867760 + 16331, -860867760 - 21299, 39070456603104L.toInt()) + uiData?.name +
                decryptString(860867760 + 16330, -860867760 - 39433, 39070456603104L.toInt()) + uiData?.forwardedPortProperty?.value)

    return uiData
  }

  companion object {
    /**
     * Thirteen slots each. The first array is filled by the init block, and the second caches
     * decoded text per slot.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls(13)
    private val decryptedStrings: Array<String?> = arrayOfNulls(13)

    init {
      // Both packed tables hold length-prefixed entries, each masked with its own key.
      val count = unpackStrings("", 8, 22, 0)
      unpackStrings("", 13, 45, count)
    }

    private val logger = Logger.getInstance(Companion::class.java)

    /**
     * Reads consecutive entries from packed, storing them from slot start onward, and returns the
     * next free slot so the second call in init appends after the first. Only the first entry's
     * length is passed in. Each char is XORed with key xor a mask that cycles over seven values by
     * position, so position 8 uses the same mask as position 1.
     */
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          val mask = when (j % 7) {
            0 -> 102; 1 -> 64; 2 -> 36; 3 -> 120; 4 -> 87; 5 -> 20
            else -> 36
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
        }
        encryptedStrings[count++] = String(chars).intern()
        offset += length
        // Stops once the offset reaches the end of packed, returning how many slots are now
        // filled.
        if (offset >= packed.length) {
          return count
        }
        // The next entry's length is stored in the char right before it.
        length = packed[offset].code
        offset++
      }
    }

    // Decrypts the entry selected by index and seed on first use and caches the result.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is derived from index, seed and a fixed constant, keeping the low 16 bits;
      // callers must pass arguments whose slot falls within the thirteen-entry tables.
      val slot = (index xor seed xor 0xffffed91.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // A per-entry shift is taken from a 256-entry lookup keyed by the low byte of the entry's
        // first char.
        val shift = when (chars[0].code and 0xff) {
          0 -> 221; 1 -> 169; 2 -> 112; 3 -> 236; 4 -> 203; 5 -> 63; 6 -> 208; 7 -> 251; 8 -> 212; 9 -> 74
          10 -> 133; 11 -> 168; 12 -> 77; 13 -> 158; 14 -> 122; 15 -> 19; 16 -> 39; 17 -> 206; 18 -> 230; 19 -> 94
          20 -> 105; 21 -> 248; 22 -> 201; 23 -> 234; 24 -> 48; 25 -> 76; 26 -> 247; 27 -> 111; 28 -> 170; 29 -> 65
          30 -> 132; 31 -> 199; 32 -> 108; 33 -> 36; 34 -> 181; 35 -> 20; 36 -> 161; 37 -> 138; 38 -> 220; 39 -> 164
          40 -> 46; 41 -> 6; 42 -> 253; 43 -> 61; 44 -> 119; 45 -> 75; 46 -> 54; 47 -> 104; 48 -> 156; 49 -> 128
          50 -> 95; 51 -> 29; 52 -> 249; 53 -> 154; 54 -> 210; 55 -> 47; 56 -> 9; 57 -> 245; 58 -> 165; 59 -> 196
          60 -> 66; 61 -> 150; 62 -> 185; 63 -> 59; 64 -> 25; 65 -> 30; 66 -> 152; 67 -> 231; 68 -> 255; 69 -> 17
          70 -> 126; 71 -> 140; 72 -> 250; 73 -> 184; 74 -> 33; 75 -> 118; 76 -> 81; 77 -> 28; 78 -> 207; 79 -> 215
          80 -> 143; 81 -> 96; 82 -> 55; 83 -> 120; 84 -> 52; 85 -> 195; 86 -> 241; 87 -> 222; 88 -> 127; 89 -> 177
          90 -> 34; 91 -> 60; 92 -> 160; 93 -> 187; 94 -> 174; 95 -> 83; 96 -> 216; 97 -> 27; 98 -> 80; 99 -> 82
          100 -> 113; 101 -> 233; 102 -> 254; 103 -> 13; 104 -> 149; 105 -> 200; 106 -> 124; 107 -> 235; 108 -> 99; 109 -> 21
          110 -> 197; 111 -> 163; 112 -> 72; 113 -> 88; 114 -> 227; 115 -> 93; 116 -> 240; 117 -> 56; 118 -> 130; 119 -> 244
          120 -> 86; 121 -> 69; 122 -> 8; 123 -> 145; 124 -> 18; 125 -> 97; 126 -> 90; 127 -> 5; 128 -> 180; 129 -> 192
          130 -> 157; 131 -> 131; 132 -> 92; 133 -> 217; 134 -> 62; 135 -> 23; 136 -> 211; 137 -> 3; 138 -> 32; 139 -> 110
          140 -> 229; 141 -> 26; 142 -> 91; 143 -> 14; 144 -> 58; 145 -> 205; 146 -> 171; 147 -> 179; 148 -> 137; 149 -> 64
          150 -> 16; 151 -> 116; 152 -> 155; 153 -> 191; 154 -> 73; 155 -> 129; 156 -> 147; 157 -> 183; 158 -> 35; 159 -> 68
          160 -> 121; 161 -> 173; 162 -> 176; 163 -> 31; 164 -> 53; 165 -> 162; 166 -> 136; 167 -> 37; 168 -> 167; 169 -> 224
          170 -> 182; 171 -> 223; 172 -> 51; 173 -> 135; 174 -> 232; 175 -> 243; 176 -> 142; 177 -> 239; 178 -> 106; 179 -> 189
          180 -> 114; 181 -> 134; 182 -> 225; 183 -> 252; 184 -> 146; 185 -> 193; 186 -> 2; 187 -> 57; 188 -> 151; 189 -> 100
          190 -> 38; 191 -> 188; 192 -> 218; 193 -> 148; 194 -> 45; 195 -> 11; 196 -> 123; 197 -> 10; 198 -> 24; 199 -> 172
          200 -> 71; 201 -> 214; 202 -> 87; 203 -> 12; 204 -> 141; 205 -> 144; 206 -> 101; 207 -> 50; 208 -> 228; 209 -> 78
          210 -> 7; 211 -> 115; 212 -> 213; 213 -> 89; 214 -> 67; 215 -> 102; 216 -> 125; 217 -> 41; 218 -> 190; 219 -> 85
          220 -> 15; 221 -> 194; 222 -> 202; 223 -> 79; 224 -> 0; 225 -> 107; 226 -> 1; 227 -> 226; 228 -> 43; 229 -> 103
          230 -> 175; 231 -> 209; 232 -> 242; 233 -> 204; 234 -> 166; 235 -> 139; 236 -> 4; 237 -> 153; 238 -> 219; 239 -> 237
          240 -> 159; 241 -> 117; 242 -> 109; 243 -> 70; 244 -> 246; 245 -> 84; 246 -> 186; 247 -> 198; 248 -> 40; 249 -> 22
          250 -> 98; 251 -> 238; 252 -> 42; 253 -> 178; 254 -> 44
          else -> 49
        }
        // Two starting bytes come from the low and high bytes of key xor seed, each reduced by
        // shift and wrapped into 0..255. For example, a low byte of 10 with shift 20 gives -10,
        // which becomes 246.
        val mixed = key xor seed
        var low = (mixed and 0xff) - shift
        if (low < 0) {
          low += 256
        }
        var high = ((mixed and 0xffff) ushr 8) - shift
        if (high < 0) {
          high += 256
        }
        // Even positions use the low byte and odd positions use the high byte. After each char,
        // that byte is rotated right by 3 within eight bits and XORed with the decoded char. Each
        // output therefore depends on all earlier chars of the same parity, so the chars must be
        // processed in order.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor low).toChar()
            low = ((low ushr 3 or (low shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor high).toChar()
            high = ((high ushr 3 or (high shl 5)) xor chars[j].code) and 0xff
          }
        }
        // The decoded text is cached, so later calls with the same slot skip decoding and return
        // the stored string.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
