package com.jetbrains.codeWithMe.identity

// The identity a connected user signed in with: the account's subject, and the moniker of the client it came from.
class UserSession(private val subject: String?, val moniker: String) {
  /**
   * The subject is nullable, so callers must handle an absent value.
   */
  fun subject(): String? = subject
}
