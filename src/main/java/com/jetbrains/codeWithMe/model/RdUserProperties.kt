package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

// Protocol model of a user's state in the session.
class RdUserProperties {
  /**
   * A user counts as not connected until this is set to true.
   */
  val connected: Property<Boolean> = Property(false)
}
