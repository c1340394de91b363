// Stand-in for the host platform's Cancellation: a section that cancellation does not reach (nothing is cancelled
// from outside here).
package com.intellij.openapi.progress

object Cancellation {
  @JvmStatic
  fun withNonCancelableSection(): AutoCloseable = AutoCloseable {}
}
