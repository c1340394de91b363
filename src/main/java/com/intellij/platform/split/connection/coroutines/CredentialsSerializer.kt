package com.intellij.platform.split.connection.coroutines

import kotlinx.coroutines.Job

/** A connection attempt's session, with the number of attempts it may reuse. */
class CredentialsSerializer(val name: String, private val session: Job) {
  private var attempts = 0

  fun setAttempts(attempts: Int) {
    this.attempts = attempts
  }

  /**
   * The job given at construction; it never changes.
   */
  fun getSession(): Job = session

  companion object {
    @JvmStatic
    fun checksEnabled(): Boolean = false

    @JvmStatic
    fun isDisabled(): Boolean = false

    @JvmStatic
    fun verify(enabled: Boolean) {}
  }
}
