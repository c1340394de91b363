package com.jetbrains.thinclient.session

import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.SessionModel
import com.jetbrains.rd.util.reactive.Property

// The frontend's session with its backend; the model is null while no session is connected.
class ThinClientSession {
  /**
   * Starts as null and is set when a session connects.
   */
  val model: Property<SessionModel?> = Property(null)

  /**
   * Null when there is no session or the session has no URL.
   */
  fun jitsiUrl(): String? = model.value?.jitsiUrl?.value

  companion object {
    /**
     * Application-level service with one instance per application.
     */
    fun getInstance(): ThinClientSession = service()
  }
}
