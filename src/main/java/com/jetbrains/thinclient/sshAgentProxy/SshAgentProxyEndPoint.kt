/*
 * Answers SSH agent requests that arrive through the session's rd protocol model, both identity
 * listings and sign requests. When an app session starts, handlers are registered on a background
 * scheduler, and the model's enabled flag is then copied from the forwarding settings and kept in
 * sync through a message bus subscription. Each request first goes through
 * configureConnectionWithUserNotification, which refuses, reuses parameters approved for the
 * session, or asks the user in a modal dialog. createConnectionFromParams then uses either one
 * chosen key loaded into an isolated agent or the agent that SshConnectionService supplies.
 * Failures become empty or failure results plus a notification, not exceptions.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.split.connection.frontend.FrontendConnectionHolder
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import java.io.File
import java.nio.file.Path
import kotlin.io.path.notExists
import kotlinx.coroutines.CoroutineScope

/**
 * Listens for client app sessions. The coroutine scope is only handed to SshAuthRequestDialog.
 */
internal class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {

  /**
   * Built on first use, which happens only when a SpecifiedKey connection is requested. The one
   * instance is shared by all later requests, so its key set carries over between calls unless it
   * is cleared.
   */
  private val isolatedAgentConnector: IsolatedSshAgentConnector by lazy {
    val listReceiver = IsolatedSshAgentConnector.createIdeaAskPassSupport()
    IsolatedSshAgentConnector.createConnector(listReceiver) {
      // Passed as a lambda, so the locator is not consulted while the connector is being created
      // here.
      MsysSshAgentBinariesLocator.msysSshAgentDirectory.toFile()
    }
  }

  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    // The scheduler is bound to the session lifetime, and both request handlers run on it, off the
    // UI thread.
    val scheduler = createBackgroundScheduler(lifetime, this::class.java.name)
    val model = session.protocol.sshAgentProxyModel

    // Handlers are registered before enabled is set, so requests that follow the flag change
    // already find a handler.
    initCallbacks(model, scheduler)

    // set the value from getters as soon as initCallbacks registered
    val applicationSettings = SshAgentForwardingSettings.getInstance()
    model.enabled.set(applicationSettings.forwardingEnabled)
    // The nested disposable ends the subscription together with the session lifetime, so a closed
    // session's model no longer receives settings changes.
    application.getMessageBus().connect(lifetime.createNestedDisposable())
      .subscribe(SshAgentForwardingSettingsListener.TOPIC, object : SshAgentForwardingSettingsListener {
        override fun forwardingEnabledChanged(enabled: Boolean) {
          model.enabled.set(enabled)
        }
      })
  }


  /**
   * Both handlers return a value in every case: the identity handler returns an empty list and the
   * sign handler a FailureSignRequestResult whenever there is no connection or the agent call
   * throws. The exception is then reported as a warning notification and a log entry instead of
   * reaching the caller.
   */
  private fun initCallbacks(model: SshAgentProxyModel, scheduler: IScheduler) {
    model.requestIdentities.set(null, scheduler) { _, req ->
      if (logger.isTraceEnabled()) logger.trace(decryptString(-1963690740 + 19764, -1963690740 + 5411, 76688604741266L.toInt()))
      // The first argument only labels the request in the debug log written when the user rejects
      // the dialog. A null result means that forwarding is off, the dialog was declined or no
      // connection could be made.
      val sshAgentConnection = configureConnectionWithUserNotification(decryptString(-1963690740 + 19767, -1963690740 + 7184, 76688604741266L.toInt()), req.requesterProcess)
                                 ?: return@set RdTask.fromResult(emptyList())
      return@set try {
        RdTask.fromResult(sshAgentConnection.requestIdentities(req))
      }
      catch (t: Throwable) {
        // Falls back to a fixed text when the throwable has no message, so the bundle message
        // always gets an argument.
        notify(PlatformFrontendSplitBundle.message(decryptString(-1963690740 + 19766, -1963690740 + 8207, 76688604741266L.toInt()), t.message
                                                                                                               ?: decryptString(-1963690740 + 19779, -1963690740 + 18492, 76688604741266L.toInt())),
               NotificationType.WARNING)
        logger.warn(decryptString(-1963690740 + 19825, -1963690740 + 6861, 76688604741266L.toInt()), t)
        return@set RdTask.fromResult(emptyList())
      }
    }

    // Same flow as requestIdentities, but the result is the agent's signature, and it is traced
    // before it is returned.
    model.signRequest.set(null, scheduler) { _, arg ->
      if (logger.isTraceEnabled()) logger.trace(decryptString(-928762020 + 53881, -928762020 + 52123, 98166701225273L.toInt()) + arg)
      val sshAgentConnection = configureConnectionWithUserNotification(decryptString(-928762020 + 53878, -928630950 - 47033, 98166701225273L.toInt()), arg.requesterProcess)
                                 ?: return@set RdTask.fromResult(FailureSignRequestResult())
      try {
        val result = sshAgentConnection.sign(arg)
        if (logger.isTraceEnabled()) logger.trace(decryptString(-928762020 + 53879, -928762020 + 53280, 98166701225273L.toInt()))
        return@set RdTask.fromResult(result)
      }
      catch (t: Throwable) {
        notify(PlatformFrontendSplitBundle.message(decryptString(-928762020 + 53876, 928630950 + 64522, 98166701225273L.toInt()),
                                                    t.message ?: decryptString(-928762020 + 53896, -928630950 - 49271, 98166701225273L.toInt())),
               NotificationType.WARNING)
        logger.warn(decryptString(-928762020 + 53877, -928630950 - 61266, 98166701225273L.toInt()), t)
        return@set RdTask.fromResult(FailureSignRequestResult())
      }
    }
  }

  /**
   * Asks SshConnectionService for its agent connector factory. A pair means a connector is
   * available: its first part is wrapped in AgentProxy and its second part appears only in the
   * trace. A null pair gives an informational notification and a null result, which callers treat
   * as no connection.
   */
  private fun getSshAgentConnection(): SshAgentConnection? {
    val consumerAndTitle = SshConnectionService.getInstance().getAgentProxyConnectorFactory().get()
    if (consumerAndTitle != null) {
      if (logger.isTraceEnabled()) logger.trace(decryptString(-793759920 - 26816, 793759920 + 38147, 36885972925022L.toInt()) + consumerAndTitle.second)
      return SshAgentConnectionOverProxy(AgentProxy(consumerAndTitle.first))
    }
    else {
      if (logger.isDebugEnabled) logger.debug(decryptString(-793759920 - 26813, -793759920 - 26339, 36885972925022L.toInt()), null)
      notify(PlatformFrontendSplitBundle.message(decryptString(-793759920 - 26814, 793759920 + 37584, 36885972925022L.toInt())), NotificationType.INFORMATION)
      return null
    }
  }

  /**
   * Decides, in this order: if forwarding is disabled, return null without asking; if parameters
   * stored for the session still pass validation, use them without a dialog; otherwise show the
   * approval dialog on the UI thread and wait for it. Only an OK answer leads to a connection.
   */
  private fun configureConnectionWithUserNotification(operationComment: String, requesterProcess: SshRequesterProcessInfo): SshAgentConnection? {
    val applicationSettings = SshAgentForwardingSettings.getInstance()
    if (!applicationSettings.forwardingEnabled) {
      logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(1968278190 + 46397, -1968278190 - 37187, 2368853623587L.toInt()))
      return null
    }
    // A var, because the invokeAndWait lambda below writes it and the code after reads it.
    var acceptDialog = false
    val session = FrontendConnectionHolder.instance.currentConnection().currentSession()
    if (session == null) {
      logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(1968278190 + 46390, -1968278190 - 62170, 2368853623587L.toInt()))
    }

    // Reuses the last answer the user gave, so the dialog starts from that choice; a fresh
    // AuthDialogState is used before any answer has been stored.
    val state = applicationSettings.lastDialogAuthState ?: AuthDialogState()

    // If the stored session parameters fail validation, for example because their key file no
    // longer exists, takeIf yields null and the user is asked again instead of failing.
    applicationSettings.currentSessionParams?.takeIf(::isConnectionParametersValid)?.let { currentSessionParams ->
      logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(1968278190 + 46391, -1968278190 - 48935, 2368853623587L.toInt()) + currentSessionParams)
      return createConnectionFromParams(currentSessionParams)
    }


    logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(1968278190 + 46392, 1968278190 + 38675, 2368853623587L.toInt()))
    // invokeAndWait blocks this scheduler thread until the modal dialog closes, so the request
    // waits for the user's answer.
    application.invokeAndWait {
      val dialog = SshAuthRequestDialog(coroutineScope, state, requesterProcess)
      acceptDialog = dialog.show() == DialogWrapper.OK_EXIT_CODE
      if (acceptDialog) {
        // The state object is changed only on OK, so a cancelled dialog leaves it untouched.
        dialog.applyChangesToState()
      }
    }

    if (!acceptDialog) {
      if (logger.isDebugEnabled) logger.debug("$operationComment${decryptString(1968278190 + 46393, 1968278190 + 53764, 2368853623587L.toInt())}", null)
      return null
    }

    // Stored for both access types, so the next dialog starts from this answer even when it
    // covered only one request.
    applicationSettings.lastDialogAuthState = state

    when (state.accessType) {
      // Storing the parameters makes later requests skip the dialog through the
      // currentSessionParams check above.
      ProvideAccessType.AllowForSession -> {
        applicationSettings.currentSessionParams = state.connectionParams
      }
      // Nothing is stored, so the next request shows the dialog again.
      ProvideAccessType.AllowForThisRequest -> {
        logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(1968278190 + 46386, -1968278190 - 39674, 2368853623587L.toInt()))
      }
    }.also { } // `when` statement must be exhaustive

    return createConnectionFromParams(state.connectionParams)
  }

  /**
   * SpecifiedKey loads exactly one key file into the isolated agent; any other forwarding type
   * uses the agent from getSshAgentConnection. Either path turns a thrown error into a warning
   * log, an informational notification and a null result.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? {
    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
      return try {
        // The isolated connector is shared, so keys loaded for earlier requests are cleared first;
        // afterwards the agent offers only the key added next.
        isolatedAgentConnector.clearKeys()
        isolatedAgentConnector.addSshKey(File(connectionParams.resolvedKeyPath))
        SshAgentConnectionOverProxy(AgentProxy(isolatedAgentConnector))
      }
      catch (t: Throwable) {
        logger.warn(decryptString(-1856737620 - 43378, -1856737620 - 33482, 25754480687589L.toInt()), t)
        notify(PlatformFrontendSplitBundle.message(decryptString(-1856737620 - 43377, 1856737620 + 59918, 25754480687589L.toInt()), t.message
                                                                                                                   ?: decryptString(-1856737620 - 43380, -1856737620 - 46189, 25754480687589L.toInt())),
               NotificationType.INFORMATION)
        return null
      }
    }
    else {
      return try {
        // A null from getSshAgentConnection returns null from the whole method; that case has
        // already been reported there.
        getSshAgentConnection() ?: return null
      }
      catch (t: Throwable) {
        logger.warn(decryptString(-1856737620 - 43397, 1856737620 + 48782, 25754480687589L.toInt()), t)
        notify(PlatformFrontendSplitBundle.message(decryptString(-1856737620 - 43400, -1856737620 - 58733, 25754480687589L.toInt()),
                                                    t.message ?: decryptString(-1856737620 - 43399, -1856737620 - 53828, 25754480687589L.toInt())), NotificationType.INFORMATION)
        return null
      }
    }
  }

  /**
   * Creates the notification with the group id and title from the string table and shows it
   * without a project.
   */
  private fun notify(@NlsContexts.NotificationContent message: String, notificationType: NotificationType) {
    Notification(decryptString(1191950580 - 19091, -1191950580 + 33878, 116061709308605L.toInt()),
                 PlatformFrontendSplitBundle.message(decryptString(1191950580 - 19086, 1191950580 - 31412, 116061709308605L.toInt())),
                 message, notificationType)
      .notify(null)
  }

  /**
   * Only SpecifiedKey parameters are checked, and only for a usable key path; every other
   * forwarding type passes. An empty or whitespace-only filePath counts as absent, so
   * autodetectedKeyPath is used instead. Example: filePath of two spaces and autodetectedKeyPath
   * null gives a blank keyPath and returns false.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(-1505732160 + 25796, 1505732160 - 33635, 86807089726046L.toInt()) + connectionParams)
    if (connectionParams.forwardingType == ForwardingType.SpecifiedKey) {

      val keyPath = connectionParams.filePath.nullize(nullizeSpaces = true) ?: connectionParams.autodetectedKeyPath

      if (keyPath.isNullOrBlank()) {
        logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(-1505732160 + 25799, 1505732160 - 14409, 86807089726046L.toInt()) + connectionParams)
        return false
      }

      // A path that is set but points to nothing also fails, which makes the caller show the
      // dialog again.
      if (Path.of(keyPath).notExists()) {
        logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(-1505732160 + 25801, -1505732160 + 25923, 86807089726046L.toInt()) + keyPath)
        return false
      }
    }

    logger.takeIf(Logger::isTraceEnabled)?.trace(decryptString(-1505732160 + 25800, -1505732160 + 34955, 86807089726046L.toInt()))
    return true
  }

  companion object {
    /**
     * Holds the table built by the init block, indexed by the slot that decryptString computes.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache for decryptString: each slot stays null until it is first read, and is then kept for
     * later calls.
     */
    private val decryptedStrings: Array<String?>

    // Unpacks the string table: segments prefixed by their length, each char masked by a rotating key
    init {
      // The table has exactly 43 slots; a string table holding more segments would overflow this
      // array.
      val strings = arrayOfNulls<String>(43)
      var count = 0
      var data = ""
      var dataLength = data.length
      // The first segment has a fixed length of 14; after that, the character following each
      // segment gives the length of the next one.
      var segmentLength = 14
      var position = -1
      var xorKey = 17
      var lastPart = false
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var charIndex = 0
        do {
          // The mask cycles through seven values by position within the segment, and it is
          // combined with xorKey before it is applied to each character.
          val mask = when (charIndex % 7) {
            0 -> 85
            1 -> 1
            2 -> 72
            3 -> 113
            4 -> 101
            5 -> 80
            else -> 119
          }
          chars[charIndex] = (chars[charIndex].code xor (xorKey xor mask)).toChar()
          charIndex++
        } while (charIndex < chars.size)
        // Interning makes equal entries share one String instance.
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < dataLength) {
          segmentLength = data[position].code
          continue
        }
        // The table has two parts: after the first is used up, the loop resets position and
        // segment length, switches to the second data and xorKey 104, and stops when that part
        // ends.
        if (lastPart) break
        data = ""
        dataLength = data.length
        segmentLength = 14
        position = -1
        xorKey = 104
        lastPart = true
      }
      encryptedStrings = strings
      // Same size as the table, so every slot that decryptString computes for the table also fits
      // the cache.
      decryptedStrings = arrayOfNulls(43)
    }

    /**
     * These initializers run in textual order after the init block; moving them above it would
     * call decryptString before encryptedStrings is assigned.
     */
    private val unknownError: String = decryptString(1249229229, -1249240343, 44155309540680L.toInt())
    private val notificationGroupId: String = decryptString(1249229230, 1249235119, 44155309540680L.toInt())

    private val logger = com.intellij.openapi.diagnostic.logger<SshAgentProxyEndPoint>()

    // Decodes one entry of the string table on first use and caches it
    private fun decryptString(id: Int, salt: Int, key: Int): String {
      // Only the low 16 bits are kept, so callers must pass an id and key whose combination falls
      // in 0..42, the table size, or the lookup fails.
      val slot = (id xor key xor 0xfffffccf.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first stored character picks an offset from this fixed table; any
        // value not listed maps to 202.
        val offset = when (chars[0].code and 0xff) {
          0 -> 107; 1 -> 118; 2 -> 212; 3 -> 165; 4 -> 87; 5 -> 104; 6 -> 128; 7 -> 41
          8 -> 244; 9 -> 68; 10 -> 83; 11 -> 223; 12 -> 60; 13 -> 92; 14 -> 94; 15 -> 161
          16 -> 17; 17 -> 154; 18 -> 15; 19 -> 144; 20 -> 10; 21 -> 253; 22 -> 54; 23 -> 120
          24 -> 111; 25 -> 157; 26 -> 116; 27 -> 113; 28 -> 186; 29 -> 175; 30 -> 228; 31 -> 249
          32 -> 64; 33 -> 177; 34 -> 40; 35 -> 45; 36 -> 123; 37 -> 172; 38 -> 208; 39 -> 98
          40 -> 119; 41 -> 255; 42 -> 129; 43 -> 197; 44 -> 74; 45 -> 125; 46 -> 70; 47 -> 176
          48 -> 101; 49 -> 27; 50 -> 200; 51 -> 201; 52 -> 124; 53 -> 42; 54 -> 67; 55 -> 227
          56 -> 69; 57 -> 158; 58 -> 49; 59 -> 4; 60 -> 96; 61 -> 22; 62 -> 173; 63 -> 221
          64 -> 195; 65 -> 222; 66 -> 86; 67 -> 88; 68 -> 8; 69 -> 241; 70 -> 23; 71 -> 153
          72 -> 147; 73 -> 95; 74 -> 210; 75 -> 89; 76 -> 180; 77 -> 36; 78 -> 117; 79 -> 109
          80 -> 190; 81 -> 199; 82 -> 85; 83 -> 218; 84 -> 108; 85 -> 205; 86 -> 242; 87 -> 209
          88 -> 102; 89 -> 248; 90 -> 168; 91 -> 139; 92 -> 162; 93 -> 131; 94 -> 99; 95 -> 189
          96 -> 46; 97 -> 30; 98 -> 234; 99 -> 151; 100 -> 132; 101 -> 75; 102 -> 216; 103 -> 136
          104 -> 207; 105 -> 217; 106 -> 51; 107 -> 206; 108 -> 240; 109 -> 148; 110 -> 73; 111 -> 126
          112 -> 18; 113 -> 37; 114 -> 76; 115 -> 159; 116 -> 238; 117 -> 232; 118 -> 71; 119 -> 185
          120 -> 77; 121 -> 105; 122 -> 203; 123 -> 140; 124 -> 66; 125 -> 239; 126 -> 187; 127 -> 220
          128 -> 16; 129 -> 229; 130 -> 225; 131 -> 14; 132 -> 100; 133 -> 9; 134 -> 166; 135 -> 80
          136 -> 211; 137 -> 110; 138 -> 188; 139 -> 57; 140 -> 143; 141 -> 194; 142 -> 1; 143 -> 146
          144 -> 112; 145 -> 47; 146 -> 52; 147 -> 24; 148 -> 141; 149 -> 62; 150 -> 164; 151 -> 178
          152 -> 219; 153 -> 20; 154 -> 133; 155 -> 39; 156 -> 97; 157 -> 127; 158 -> 138; 159 -> 28
          160 -> 254; 161 -> 81; 162 -> 84; 163 -> 58; 164 -> 53; 165 -> 163; 166 -> 11; 167 -> 193
          168 -> 56; 169 -> 35; 170 -> 26; 171 -> 245; 172 -> 170; 173 -> 130; 174 -> 61; 175 -> 252
          176 -> 191; 177 -> 0; 178 -> 135; 179 -> 91; 180 -> 137; 181 -> 250; 182 -> 12; 183 -> 215
          184 -> 32; 185 -> 237; 186 -> 224; 187 -> 21; 188 -> 33; 189 -> 25; 190 -> 121; 191 -> 251
          192 -> 3; 193 -> 6; 194 -> 181; 195 -> 160; 196 -> 198; 197 -> 63; 198 -> 184; 199 -> 213
          200 -> 155; 201 -> 50; 202 -> 134; 203 -> 48; 204 -> 38; 205 -> 82; 206 -> 169; 207 -> 150
          208 -> 174; 209 -> 55; 210 -> 149; 211 -> 115; 212 -> 142; 213 -> 114; 214 -> 145; 215 -> 214
          216 -> 44; 217 -> 93; 218 -> 5; 219 -> 247; 220 -> 243; 221 -> 122; 222 -> 204; 223 -> 90
          224 -> 167; 225 -> 31; 226 -> 231; 227 -> 196; 228 -> 235; 229 -> 78; 230 -> 230; 231 -> 79
          232 -> 192; 233 -> 65; 234 -> 7; 235 -> 246; 236 -> 59; 237 -> 13; 238 -> 182; 239 -> 2
          240 -> 233; 241 -> 179; 242 -> 171; 243 -> 226; 244 -> 29; 245 -> 72; 246 -> 152; 247 -> 106
          248 -> 156; 249 -> 103; 250 -> 19; 251 -> 34; 252 -> 43; 253 -> 183; 254 -> 236
          else -> 202
        }
        val mixed = salt xor key
        // Both keys come from salt xor key, the even one from its low byte and the odd one from
        // its second byte, minus the offset, wrapped into 0..255. Example: a low byte of 10 with
        // offset 107 gives -97, which becomes 159.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each carry their own key. After every character, that key is
        // rotated right by three bits within eight bits (1 becomes 32) and xored with the
        // character just decoded, so each character depends on all earlier ones of the same
        // parity.
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          }
          else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // The decoded text is cached, so later calls for the same slot skip the work above.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
