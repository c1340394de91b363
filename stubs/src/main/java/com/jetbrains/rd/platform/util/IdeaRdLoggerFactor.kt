// Stand-in for the rd platform's logger factory that hands rd logging to the host's log.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory

object IdeaRdLoggerFactor : ILoggerFactory
