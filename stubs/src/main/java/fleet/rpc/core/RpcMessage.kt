// Stand-in for the host platform's RPC messages: a call request and its result, each with its meta entries.
package fleet.rpc.core

import kotlinx.serialization.json.JsonElement

sealed class RpcMessage {
  data class CallRequest(val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()

  data class CallResult(val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()
}
