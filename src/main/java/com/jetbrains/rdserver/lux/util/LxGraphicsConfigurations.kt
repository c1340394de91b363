package com.jetbrains.rdserver.lux.util

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration

/** The graphics configuration of the frontend's screen. */
fun LxGraphicsConfiguration.fromModel(): LuxGraphicsConfiguration? = throw UnsupportedOperationException()
