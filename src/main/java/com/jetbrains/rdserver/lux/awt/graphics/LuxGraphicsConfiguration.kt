package com.jetbrains.rdserver.lux.awt.graphics

import java.awt.GraphicsConfiguration

// The graphics configuration of a frontend's screen that remotely shown windows are painted for.
abstract class LuxGraphicsConfiguration : GraphicsConfiguration()
