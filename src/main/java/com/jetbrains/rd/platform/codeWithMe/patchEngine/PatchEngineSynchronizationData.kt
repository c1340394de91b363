package com.jetbrains.rd.platform.codeWithMe.patchEngine

import kotlinx.serialization.Serializable

// The last request the frontend queued, sent along with an RPC call.
@Serializable
data class PatchEngineSynchronizationData(val requestId: Long)
