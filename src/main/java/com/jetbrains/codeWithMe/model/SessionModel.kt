package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

// Protocol model of a frontend's session, filled by the backend: the session's video-call URL, if any.
class SessionModel {
  /**
   * Null means the session has no video-call URL, and it starts that way.
   */
  val jitsiUrl: Property<String?> = Property(null)
}
