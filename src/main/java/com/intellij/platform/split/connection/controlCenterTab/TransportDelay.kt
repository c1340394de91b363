package com.intellij.platform.split.connection.controlCenterTab

import kotlin.time.Duration

/** The one-side delay of a round-trip ping delay. */
fun Duration.toTransportDelay(): Duration = this / 2
