/*
 * Fingerprints of sessions; lookup returns an empty list whatever the arguments.
 */
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import java.nio.file.Path

// The fingerprint of a session.
class Fingerprint(val fingerprint: String)

class FingerprintJsonManager {
  fun getFingerprints(file: Path, create: Boolean): List<Fingerprint> = emptyList()

  companion object {
    // File name for session data.
    const val SESSIONS_JSON = "sessions.json"
  }
}
