/*
 * Checks that ProgressColorSetter gives a BeProgress gauge the colour of each of five metrics
 * statuses: green for normal, yellow for both warning kinds and red for both danger kinds.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeProgressColor
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ProgressColorSetterTest {
  @Test
  fun `each metrics status sets its gauge colour`() {
    val expected = mapOf(
      MetricsStatus.NORMAL to BeProgressColor.Green,
      MetricsStatus.WARNING to BeProgressColor.Yellow,
      MetricsStatus.WARNING_RESOURCES_LOW to BeProgressColor.Yellow,
      MetricsStatus.DANGER to BeProgressColor.Red,
      MetricsStatus.DANGER_RESOURCES_CRITICAL to BeProgressColor.Red,
    )
    for ((status, colour) in expected) {
      // A new BeProgress for each status keeps a colour set in an earlier pass from satisfying a
      // later check.
      val progress = BeProgress()
      ProgressColorSetter(progress, status).setColor()
      // The status name is the failure message, so a mismatch shows which status failed.
      assertEquals(colour, progress.color.valueOrNull, status.name)
    }
  }
}
