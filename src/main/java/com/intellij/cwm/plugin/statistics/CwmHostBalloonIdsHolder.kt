/*
 * Reports to the balloon statistics collector, as the known balloon IDs, the string value of every
 * CWMHostNotifications.DisplayId entry.
 */
package com.intellij.cwm.plugin.statistics

import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder

class CwmHostBalloonIdsHolder : BalloonIdsHolder {
  /**
   * The list keeps the enum's declaration order, with one string per entry.
   */
  override fun getBalloonIds(): List<String> =
    CWMHostNotifications.DisplayId.entries.map { it.value }
}
