/*
 * Converts a screen configuration into the protocol model: its bounds, plus the horizontal scale
 * of its default transform, for example 1.5 at 150% scaling.
 */
package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import java.awt.GraphicsConfiguration

fun GraphicsConfiguration.toModel(): LxGraphicsConfiguration = LxGraphicsConfiguration(bounds.toLx(), defaultTransform.scaleX)
