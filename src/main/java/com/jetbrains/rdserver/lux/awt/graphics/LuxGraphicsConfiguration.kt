package com.jetbrains.rdserver.lux.awt.graphics

import java.awt.GraphicsConfiguration

// The graphics configuration of a frontend's screen that remotely shown windows are painted for (types and members
// only).
abstract class LuxGraphicsConfiguration : GraphicsConfiguration()
