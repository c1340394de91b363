/*
 * Declares an empty class that kotlinx.serialization can serialize.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

@Serializable
class Artifact
