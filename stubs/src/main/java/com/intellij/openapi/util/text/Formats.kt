// Stand-in for the host platform's text formats: a duration in its ISO-8601 form.
package com.intellij.openapi.util.text

import java.time.Duration

object Formats {
  /**
   * 90 seconds give PT1M30S here, not the host's spelled-out form.
   */
  @JvmStatic
  fun formatDuration(duration: Duration): String = duration.toString()
}
