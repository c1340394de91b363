/*
 * Checks that the holder registered under the statistics balloon extension point lists the value
 * of every host notification display id, in declaration order.
 */
package com.intellij.cwm.plugin.statistics

import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CwmHostBalloonIdsHolderTest {
  @Test
  fun `the host's notification display ids are listed for usage statistics`() {
    val holder = ExtensionPointName<BalloonIdsHolder>("com.intellij.statistics.balloonIdsHolder").extensionList
      .single { it is CwmHostBalloonIdsHolder }
    assertEquals(CWMHostNotifications.DisplayId.entries.map { it.value }, holder.getBalloonIds())
  }
}
