package com.jetbrains.codeWithMe.model

// Protocol model of a session's user: its id (the client id's value), display name and colour bucket.
data class RdUserId(val clientIdValue: String)

/**
 * Data class: two users are equal only when id, name and colour bucket all match.
 */
data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)
