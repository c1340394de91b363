/*
 * Keeps the users of a shared session, their properties, their colors and who follows whom, each
 * held in a private mutable reactive map and exposed as a read-only view. registerUser adds a user
 * with a color bucket and a properties object, and ties the removal of all of these, plus every
 * follow edge that touches the user, to the termination of the given lifetime. registerFollower
 * records a follow edge and, when the target already follows someone else, moves the follower one
 * hop on and reports this through onFollowingRetargeted. Each lookup and change first calls the
 * thread check that subclasses supply. Log and assertion texts come from decrypt, which reads a
 * table built once in the companion and caches each result by slot.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

abstract class FollowMeManager(private val lifetime: Lifetime) {
  private var nextId = 0

  private val myUsers = ViewableMap<ClientId, RdUserModel>()
  private val myUserProperties = ViewableMap<RdUserId, RdUserProperties>()
  private val myFollowers = ViewableMap<ClientId, ClientId>() //who -> whom they follow
  private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>()
  val telephonyUsersCounter = OptProperty<Int>(0)
  val users: IViewableMap<ClientId, RdUserModel> get() = myUsers
  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers
  /**
   * Works on a copy of the map and keeps only the entries whose connected property holds true at
   * the moment of the call.
   */
  fun getConnectedUsers(): Map<ClientId, ConnectableUser> {
    return myConnectableUsers.toMap().filterValues { it.connected.value }
  }
  val userProperties: IViewableMap<RdUserId, RdUserProperties> get() = myUserProperties

  val followers: IViewableMap<ClientId, ClientId> get() = myFollowers // who -> whom they follow

  protected abstract fun assertIsDispatchThread();

  init {
    // For the manager's lifetime, each user put into myUsers is mirrored into myConnectableUsers
    // as a ConnectableUser whose connected property starts as true.
    myUsers.flowInto(this.lifetime, myConnectableUsers) {
      ConnectableUser(it, connected = Property(true))
    }
  }

  /**
   * This is a list, not a set, so two users sharing a bucket each add an entry, and a
   * termination's remove drops only one of them, which keeps the other user's bucket marked as
   * taken.
   */
  private val occupiedColorBuckets = mutableListOf<Int>()

  /**
   * Called after who's edge has been moved to transitiveFollowId, and whomUser is the user that
   * was first asked for.
   */
  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  companion object {
    // decrypt's helper unpackChunks cycles through these values by a character's position modulo
    // 7.
    private val CHUNK_MASKS = intArrayOf(65, 42, 6, 24, 17, 46, 10)

    // Indexed by the low byte of an entry's first char, and the value is subtracted from both of
    // decrypt's starting keys.
    private val SHIFT_TABLE = intArrayOf(
      68, 136, 173, 32, 240, 101, 150, 34, 83, 168,
      25, 198, 203, 108, 64, 71, 102, 235, 60, 103,
      114, 113, 175, 67, 245, 135, 20, 51, 45, 111,
      216, 139, 202, 118, 21, 138, 220, 94, 50, 212,
      41, 144, 158, 85, 13, 226, 236, 55, 105, 7,
      229, 29, 48, 63, 37, 87, 252, 24, 156, 129,
      61, 242, 250, 215, 167, 163, 176, 109, 53, 91,
      44, 100, 54, 70, 80, 110, 12, 10, 232, 180,
      247, 27, 166, 234, 90, 121, 141, 81, 251, 47,
      22, 116, 224, 246, 0, 11, 127, 97, 179, 160,
      178, 89, 147, 74, 117, 107, 253, 142, 123, 219,
      243, 192, 218, 69, 155, 137, 157, 36, 204, 128,
      214, 152, 164, 26, 115, 165, 92, 194, 227, 4,
      131, 18, 149, 73, 148, 126, 120, 228, 82, 124,
      119, 146, 211, 161, 223, 153, 184, 106, 132, 96,
      140, 213, 31, 254, 151, 177, 39, 171, 46, 122,
      239, 99, 187, 154, 201, 42, 6, 19, 2, 72,
      225, 5, 76, 230, 134, 209, 52, 28, 172, 43,
      159, 207, 16, 15, 79, 56, 33, 38, 75, 3,
      190, 196, 206, 231, 77, 84, 93, 197, 88, 133,
      49, 30, 191, 58, 62, 241, 66, 8, 210, 255,
      14, 40, 98, 238, 217, 162, 248, 125, 208, 182,
      221, 130, 95, 195, 65, 200, 143, 249, 185, 169,
      112, 237, 145, 186, 188, 205, 170, 104, 244, 181,
      35, 86, 78, 9, 222, 183, 193, 189, 1, 23,
      57, 17, 233, 199, 174, 59
    )

    // Built once when the companion loads, while decryptedStrings shares its slots and fills each
    // one on first use.
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedStrings = arrayOfNulls<String>(33)

    private val LOG = logger<FollowMeManager>()

    fun getInstance(project: Project): FollowMeManager = project.service<FollowMeManager>()

    // The second chunk sequence is written starting at the slot count returned by the first.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(33)
      val count = unpackChunks("", 8, 4, strings, 0)
      unpackChunks("", 13, 106, strings, count)
      return strings
    }

    // Each chunk after the first is preceded by a char holding its length
    private fun unpackChunks(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // Returns the index after the last slot written, so that a later call can append.
      var count = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          // Each char is XORed with the key combined with a mask picked by the char's position
          // modulo 7.
          chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        // The loop stops at the end of the input, and otherwise the next char gives the length of
        // the next chunk.
        if (position >= packed.length) return count
        length = packed[position].code
        position++
      }
    }

    // Decodes a table entry lazily and caches the result
    private fun decrypt(index: Int, seed: Int, key: Int): String {
      // The slot is kept to 16 bits and must fall in 0..32, or the array access throws.
      val slot = (index xor key xor 0x627e) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Even positions start from the low byte of seed xor key and odd positions from the next
      // byte, each minus shift and wrapped into 0..255, so a low byte of 10 with a shift of 30
      // gives -20 and then 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Each key rotates right by 3 within 8 bits and then mixes in the char just produced, so
          // every char depends on the earlier chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Later calls with the same slot return this interned instance without redoing the work.
      decryptedStrings[slot] = result
      return result
    }
  }

  /**
   * The host's entries are removed when the given lifetime ends.
   */
  protected fun initializeHostUser(lifetime: Lifetime) {
    registerUser(lifetime, ClientId.localId, BackendUserSettings.getHostUserName())
  }

  fun registerUser(
    lifetime: Lifetime,
    clientId: ClientId,
    userName: String,
  ) {
    // toInt keeps only the low 32 bits of the Long literal, and the result is used as decrypt's
    // key.
    val stringKey = 85172468921340L.toInt()
    assertIsDispatchThread()

    // With assertions off, registering an id twice overwrites its entries, and the first
    // lifetime's termination still removes them.
    assert(!users.containsKey(clientId)) { decrypt(-1027518074, -1027523629, stringKey) + clientId }

    // The bucket is chosen against the buckets already taken and then recorded, so the next users
    // see it.
    val color = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    occupiedColorBuckets.add(color)
    val rdUserId = RdUserId(clientId.value)
    val userProperties = RdUserProperties()
    // The view fires for existing and later entries, and for this user's entry, matched by raw
    // client id value, it feeds connected into userProperties while that entry lives.
    connectableUsers.view(lifetime) { connectableUserLifetime, event ->
      if (event.key.value == rdUserId.clientIdValue) {
        event.value.connected
          .flowInto(connectableUserLifetime, userProperties.connected)
      }
    }
    myUserProperties[rdUserId] = userProperties
    // Writing myUsers also adds the connectable entry through the init flow, which the view above
    // then links to userProperties.
    myUsers[clientId] = RdUserModel(rdUserId, userName, color)
    LOG.debug {
      decrypt(-1027518073, -1027510124, stringKey) + userName +
      decrypt(-1027518076, -1027516466, stringKey) + clientId.value
    }
    // This undoes the registration and removes both the user's own edge and every edge that
    // targets the user, so that no follower is left pointing at a user who is gone.
    lifetime.onTermination {
      val terminationStringKey = 56453841618600L.toInt()
      assertIsDispatchThread()
      assert(users.containsKey(clientId)) { decrypt(791504075, 791500134, terminationStringKey) + clientId.value }
      LOG.debug {
        decrypt(791504072, 791479920, terminationStringKey) + userName +
        decrypt(791504073, -791487406, terminationStringKey) + clientId.value
      }
      occupiedColorBuckets.remove(color)
      myUsers.remove(clientId)
      myUserProperties.remove(rdUserId)
      myFollowers.remove(clientId)
      // filter returns a new map, so the removals below do not change the collection being
      // iterated.
      val followersOfThisClient = followers.filter { it.value == clientId }
      followersOfThisClient.forEach {
        myFollowers.remove(it.key)
      }
    }
  }

  fun getUser(clientId: ClientId): RdUserModel {
    val stringKey = 37801364609896L.toInt()
    assertIsDispatchThread()
    // Throws IllegalStateException for an unknown id, so both follower methods fail before they
    // change anything.
    return users[clientId] ?: error(decrypt(1357429022, -1357420363, stringKey) + clientId)
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()
    return userProperties[rdUserId]
  }

  @Deprecated("Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    val stringKey = 116412592509876L.toInt()
    assertIsDispatchThread()
    // Builds the key from the client id's value the same way registerUser does, and throws when no
    // entry exists.
    return userProperties[RdUserId(clientId.value)] ?: error(decrypt(1798910400, 1798929570, stringKey) + clientId)
  }

  fun registerFollower(who: ClientId, whom: ClientId) {
    val stringKey = 79886299616124L.toInt()
    assertIsDispatchThread()
    assert(who != whom) { decrypt(-92098289, 92104931, stringKey) + who }

    val user = getUser(who)
    val followingUser = getUser(whom)

    LOG.info(
      decrypt(-92098292, 92090587, stringKey) + user.name +
      decrypt(-92098291, -92089782, stringKey) + who +
      decrypt(-92098286, -92103048, stringKey) + followingUser.name +
      decrypt(-92098285, 92082969, stringKey) + whom
    )

    // Reads whom's current target before who's edge is written; for example, if B follows C and A
    // asks to follow B, the stored edge ends up as A to C, and onFollowingRetargeted(C, A, B) is
    // called. If B follows A instead, A to B stays and the two follow each other, and only one hop
    // is ever taken.
    val transitiveFollowId = myFollowers[whom]
    myFollowers[who] = whom

    //do nothing, if there is no transitive following client (A follows B)
    //start following another client ( A follows C) if C doesn't follow anybody
    if (transitiveFollowId == null) return
    //start following another client ( A follows C) if C follows somebody (B)
    //A should follow B (C is ignored)
    if (transitiveFollowId == who) return
    myFollowers[who] = transitiveFollowId

    onFollowingRetargeted(transitiveFollowId, who, followingUser)
  }

  /**
   * Removing an id that follows nobody leaves the map unchanged, and edges that target who are
   * kept.
   */
  fun unregisterFollower(who: ClientId) {
    val stringKey = 86810028741132L.toInt()
    assertIsDispatchThread()

    val user = getUser(who)

    LOG.info(
      decrypt(149778529, 149780734, stringKey) + user.name +
      decrypt(149778534, -149753570, stringKey) + who +
      decrypt(149778535, -149752447, stringKey)
    )

    myFollowers.remove(who)
  }

  fun isHostFollowingClient(whom: ClientId) = isFollowing(ClientId.localId, whom)

  fun isClientFollowingHost(who: ClientId) = isFollowing(who, ClientId.localId)

  /**
   * Checks only the direct edge without following a chain, and it is false when who has no edge.
   */
  fun isFollowing(who: ClientId, whom: ClientId) = followers[who] == whom

  /**
   * Returns if A and B follow each other.
   */
  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    return isFollowing(user1, user2) && isFollowing(user2, user1)
  }

  /**
   * Returns if host and client follow each other.
   */
  fun isFullSyncBetweenHostAndClient(client: ClientId) =
    isFollowing(ClientId.localId, client) && isFollowing(client, ClientId.localId)

  /**
   * Scans every edge and returns direct followers only, as an empty list when there are none.
   */
  fun getFollowers(whom: ClientId): List<ClientId> = followers.entries
    .filter { (_, whomId) -> whomId == whom }
    .map { it.key }
    .toList()

  /**
   * Same as getFollowers with the local client removed.
   */
  fun getFollowersWithoutHost(whom: ClientId): List<ClientId> = getFollowers(whom)
    .filter { it != ClientId.localId }
    .toList()
}
