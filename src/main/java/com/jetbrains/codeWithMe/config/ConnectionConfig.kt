/*
 * Serializable connection settings in which only key is required and every other field defaults to
 * null.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionConfig(
    val key: String,
    val host: String? = null,
    val user: String? = null,
    val password: String? = null,
    val token: String? = null,
    val region: String? = null
) {
    /**
     * An empty companion still lets extension functions be called as ConnectionConfig.name().
     */
    companion object
}
