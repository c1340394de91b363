// Stand-in for the host platform's buffer helper: the remaining bytes of a buffer, copied, leaving it unread.
package com.jetbrains.rd.platform.util

import java.nio.ByteBuffer

fun ByteBuffer.copyRemaining(): ByteArray = ByteArray(remaining()).also { duplicate().get(it) }
