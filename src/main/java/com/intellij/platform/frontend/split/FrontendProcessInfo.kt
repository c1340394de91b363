package com.intellij.platform.frontend.split

/**
 * The role this frontend process runs in, set by its start (the system property `frontend.role`: `guest` or
 * `controller`); null for a frontend of neither role.
 */
object FrontendProcessInfo {
  enum class Role { GUEST, CONTROLLER }

  /**
   * Volatile, so a role assigned later on one thread is seen by readers on others. An unknown
   * property value leaves the role null.
   */
  @Volatile
  var role: Role? = System.getProperty("frontend.role")?.let { value -> Role.entries.find { it.name.equals(value, ignoreCase = true) } }

  val isGuest: Boolean get() = role == Role.GUEST

  val isController: Boolean get() = role == Role.CONTROLLER
}
