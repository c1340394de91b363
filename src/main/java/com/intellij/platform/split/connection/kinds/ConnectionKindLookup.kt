package com.intellij.platform.split.connection.kinds

/**
 * Looks up a connection kind by its ordinal code and rejects unknown codes
 * with an [IllegalStateException].
 */
object ConnectionKindLookup {

    private const val UNKNOWN_CODE_PREFIX = ""

    fun findByCode(code: Int): ConnectionConfig =
        ConnectionConfig.values().find { it.ordinal == code }
            ?: error("$UNKNOWN_CODE_PREFIX$code")
}
