/*
 * Keeps the thin client's view of session users in step with a remote UserModel and turns local
 * follow actions into model changes. bindWithModel must run first, because it stores the lateinit
 * model that every override reads. It then subscribes to the model's collections and signals for
 * the service lifetime, copying users, followers and the follow target into the base class's
 * properties. It also answers incoming follow and stop-follow requests, skipping those flagged as
 * local changes. Debug and error message texts come from a string table in the companion object,
 * which is decoded on first use and then cached.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto

class ThinClientUserManager(project: Project) : UserManager(project) {
  companion object {
    // Start keys for decoding an entry, chosen by the entry's first character
    private val KEY_TABLE = intArrayOf(
      15, 228, 76, 220, 106, 116, 232, 250, 8, 195,
      199, 110, 150, 159, 237, 240, 113, 38, 45, 87,
      37, 79, 169, 39, 218, 0, 4, 185, 107, 166,
      221, 49, 251, 197, 231, 21, 71, 74, 53, 144,
      196, 178, 141, 145, 97, 227, 136, 66, 92, 155,
      151, 211, 68, 194, 20, 223, 61, 189, 44, 245,
      100, 244, 174, 59, 192, 65, 3, 255, 126, 50,
      60, 209, 118, 226, 137, 111, 22, 96, 29, 130,
      35, 112, 114, 242, 152, 104, 69, 123, 215, 57,
      28, 253, 172, 43, 80, 208, 16, 138, 131, 219,
      94, 248, 32, 181, 249, 63, 84, 122, 73, 83,
      167, 193, 213, 216, 202, 160, 82, 108, 233, 102,
      85, 212, 210, 254, 2, 128, 101, 54, 146, 163,
      77, 109, 115, 13, 186, 168, 24, 30, 157, 78,
      72, 147, 252, 90, 121, 247, 180, 27, 56, 241,
      6, 1, 81, 161, 205, 243, 36, 198, 62, 14,
      239, 235, 191, 184, 176, 234, 188, 125, 70, 129,
      51, 7, 99, 135, 91, 5, 58, 149, 142, 173,
      179, 19, 12, 134, 86, 95, 230, 164, 42, 119,
      55, 156, 25, 127, 183, 224, 52, 171, 23, 187,
      46, 154, 143, 105, 31, 165, 133, 162, 75, 148,
      204, 88, 33, 200, 124, 41, 158, 140, 139, 11,
      9, 170, 177, 229, 190, 98, 246, 103, 17, 132,
      117, 206, 153, 120, 40, 64, 47, 217, 18, 175,
      34, 236, 93, 48, 203, 10, 238, 214, 26, 207,
      89, 225, 182, 67, 201, 222
    )

    /**
     * Seven masks, chosen by a character's index modulo 7 while the blobs are split into the
     * encoded table.
     */
    private val CHUNK_MASKS = intArrayOf(74, 47, 84, 92, 31, 93, 124)

    // Splits the two length-prefixed blobs into the encoded string table
    private val encodedStrings: Array<String?> = run {
      // The table has 31 slots, and count moves forward by one for each chunk cut from either
      // blob.
      val result = arrayOfNulls<String>(31)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      // The first chunk of the first blob uses length 7 and key 19; the second blob starts with
      // length 8 and key 42.
      var chunkLength = 7
      var position = -1
      var key = 19
      var secondBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        for (index in chars.indices) {
          // Each character is XORed with the blob key combined with the mask for its index, so the
          // same character decodes differently at different offsets.
          chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
        }
        result[count++] = String(chars).intern()
        position += chunkLength
        if (position < blobLength) {
          // The character right after a chunk gives the next chunk's length, and the position++ at
          // the top of the loop then steps past that prefix.
          chunkLength = blob[position].code
          continue
        }
        // The loop ends when the second blob runs out; when the first runs out, the state is reset
        // for the second blob.
        if (secondBlob) break
        blob = ""
        blobLength = blob.length
        chunkLength = 8
        position = -1
        key = 42
        secondBlob = true
      }
      result
    }

    /**
     * Cache parallel to encodedStrings; a slot stays null until decodeString first fills it.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    private val logger: Logger = Logger.getInstance(ThinClientUserManager::class.java)

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(slotSeed: Int, keySeed: Int, seed: Int): String {
      // Only the low 16 bits of slotSeed xor seed xor the constant are kept, and the result must
      // fall in 0..30, or the array access throws.
      val slot = (slotSeed xor seed xor 0x18bb) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // KEY_TABLE has 256 entries, so masking the first character with 0xff always gives a valid
        // index.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = keySeed xor seed
        // The low byte of mixed seeds the key for even positions and its second byte seeds the key
        // for odd positions; both have shift subtracted and wrap into 0..255, e.g. 10 − 15 = −5,
        // +256 = 251.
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
            // chars[index] already holds the decoded character here, so the next even key is the
            // old key rotated right by 3 bits within a byte, XORed with that character; e.g. key 1
            // becomes 32 xor char.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          }
          else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // Interned and stored, so later calls for the same slot skip decoding.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  /**
   * CWM actions are allowed only when this frontend process is not the controller.
   */
  override val cwmActionsAllowed: Boolean get() = !FrontendProcessInfo.isController

  /**
   * Any override that reads model before bindWithModel throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var model: UserModel
  internal fun bindWithModel(userModel: UserModel) {
    model = userModel
    // For each connectable user, the model's connected flag flows into the user's own flag for
    // that entry's lifetime; no binding happens when the model has no properties for the id.
    connectableUsers.view(serviceLifetime) { connectableUserLt: Lifetime, _, connectableUser ->
      model.userProperties.get(connectableUser.user.userId)?.connected?.flowInto(connectableUserLt, connectableUser.connected)
    }
    // The base class only ever receives sanitized copies, so names it sees have disallowed
    // characters removed.
    model.users.view(serviceLifetime) { modelLt, _, rdUser -> registerUser(modelLt, rdUser.sanitizeUser()) }
    // A follower whose id is missing from model.users raises IllegalStateException; otherwise it
    // is added to followersList, bound to followerLt.
    model.followers.view(serviceLifetime) { followerLt, _, rdUserId ->
      val seed = 30266423401179L.toInt()
      val user = model.users[rdUserId]
                 ?: error(decodeString(-211153770 - -13785, 211153770 - 1796, seed) + rdUserId +
                          decodeString(-211153770 - -13786, 211153770 - 14954, seed))
      logger.debug {
        decodeString(-211153770 - -13787, -211153770 - -427, seed) + user.userId.clientIdValue +
        decodeString(-211153770 - -13788, 211153770 - 9732, seed) + user.name
      }
      followersList.addUnique(followerLt, user)
    }
    // A null follow value means nobody is followed; an id absent from model.users also leaves
    // leadProperty null.
    model.follow.advise(serviceLifetime) { rdUserId ->
      val seed = 52358456710391L.toInt()
      if (rdUserId == null) {
        logger.debug { decodeString(-1489610550 - -13205, 1489610550 - 37844, seed) }
      }
      else {
        logger.debug { decodeString(-1489610550 - -13198, 1489610550 - 11563, seed) + rdUserId }
      }
      leadProperty.value = rdUserId?.let { model.users[it] }
    }
    model.followingRequest.advise(serviceLifetime) { request ->
      val seed = 102047761241242L.toInt()
      // Returns early when the cookie reports a local change, which pairs with the using block in
      // requestFollowing.
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      val user = model.users[request.userId]
                 ?: error(decodeString(-661772430 + 58565, 661772430 - 56054, seed) + request.userId +
                          decodeString(-661772430 + 58564, 661641360 + 47241, seed))
      logger.debug {
        decodeString(-661772430 + 58567, 661772430 - 63410, seed) + user.userId.clientIdValue +
        decodeString(-661772430 + 58566, -661772430 + 58059, seed) + user.name
      }
      // The user is asked first; only the accept callback calls startFollowing, which writes
      // model.follow.
      UserNotifications.askForFollowOtherUser(project, user, request.force) {
        startFollowing(user)
      }
    }
    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      val seed = 33712264874750L.toInt()
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      // A stop request aimed at another client fails this check with IllegalStateException.
      check(me.value?.userId == userId) {
        decodeString(1066516590 + 53744, 1066647660 - 61898, seed)
      }

      // Nothing happens unless a lead is currently set.
      if (lead.value != null) {
        logger.debug { decodeString(1066516590 + 53739, -1066516590 - 57278, seed) }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }
    model.followingRetarget.advise(serviceLifetime) {
      UserNotifications.showFollowingRetargetNotification(project, it.fromUser, it.toUser)
    }

    // Enabling the session is queued on the application thread via invokeLater, so it runs later
    // than the subscriptions made above.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  /**
   * Builds a new model that keeps userId and colorBucket and strips only the name.
   */
  private fun RdUserModel.sanitizeUser() =
    RdUserModel(
      userId,
      name.replace(RdConstants.notAllowedNameCharactersRegex, ""),
      colorBucket
    )

  override fun jumpTo(user: RdUserModel) {
    val seed = 15990616359784L.toInt()
    logger.debug { decodeString(453108990 + 14040, 453108990 + 13858, seed) + user.userId }
    // Only the id is sent; the jump itself is handled by whoever listens to the signal.
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // Reverse lookup by value; if no entry or several entries match, singleOrNull yields null,
    // which clears following. recentLead wraps lead.value as read after this assignment.
    model.follow.value = model.users.entries.singleOrNull { it.value == user }?.key
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // lead is read before follow is cleared, so recentLead keeps the user just left.
    val toLead = Property(lead.value)
    model.follow.value = null
    recentLead = toLead
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // Firing inside the cookie lets this client's own followingRequest handler recognise the
    // change as local.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(id: RdUserId): RdUserModel? = model.users[id]

  override fun getUserProperties(user: RdUserModel): RdUserProperties? {
    return model.userProperties[user.userId]
  }

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    // Each nullable link in the session chain falls back to the base actions. A separator and a
    // kick action are appended only when a remote session exists and the user is not the host.
    val session = ThinClientUnattendedHostControlHost.getInstance().session.value
                  ?: return super.createUserActions(user)
    val model = session.model
                ?: return super.createUserActions(user)
    val sessionProperty = model.session ?: return super.createUserActions(user)
    val remoteSession = sessionProperty.value
    return if (remoteSession == null || user.isHost) {
      super.createUserActions(user)
    }
    else super.createUserActions(user) + listOf(Separator(), remoteSession.createKickAction(user))
  }
}
