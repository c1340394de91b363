/*
 * Declares a serializable enum that has no constants.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
enum class ConnectionStatus
