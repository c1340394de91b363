// Stand-in for the host platform's remote managed cache API: caches kept on the backend (types and members only).
package com.intellij.platform.managed.cache

import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow

data class CacheId(val name: String, val projectId: ProjectId)

data class RemoteManagedCacheBuildParams(val serDeVersion: Int)

interface RemoteManagedCacheApi {
  suspend fun createCacheAndProvideEntries(cacheId: CacheId, params: RemoteManagedCacheBuildParams): Flow<Pair<ByteArray, ByteArray>>

  suspend fun put(cacheId: CacheId, key: ByteArray, value: ByteArray?)

  suspend fun get(cacheId: CacheId, key: ByteArray): ByteArray?

  companion object {
    fun getInstance(): RemoteManagedCacheApi = service()
  }
}
