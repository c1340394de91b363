// Stand-in for the host platform's BalloonIdsHolder: an extension that lists notification display ids for usage
// statistics (registered in plugin.xml as com.intellij.statistics.balloonIdsHolder).
package com.intellij.internal.statistic.collectors.fus.ui

interface BalloonIdsHolder {
  fun getBalloonIds(): List<String>
}
