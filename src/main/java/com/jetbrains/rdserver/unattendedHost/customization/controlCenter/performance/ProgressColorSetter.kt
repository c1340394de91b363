/*
 * Paints a progress bar according to a metrics status: nothing changes until setColor is called,
 * which writes one color into the progress's color property.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeProgressColor
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus

class ProgressColorSetter(
    private val progress: BeProgress,
    private val status: MetricsStatus
) {
    fun setColor() {
        progress.color.set(when (status) {
            // Each resource variant shares its base level's color, so five statuses collapse into
            // three colors.
            MetricsStatus.WARNING,
            MetricsStatus.WARNING_RESOURCES_LOW -> BeProgressColor.Yellow
            MetricsStatus.DANGER,
            MetricsStatus.DANGER_RESOURCES_CRITICAL -> BeProgressColor.Red
            MetricsStatus.NORMAL -> BeProgressColor.Green
        })
    }
}
