// Stand-in for the host platform's RPC client interceptor: sees each outgoing call request and each call result.
package fleet.rpc.client

import fleet.rpc.core.RpcMessage.CallRequest
import fleet.rpc.core.RpcMessage.CallResult

interface RpcInterceptor {
  suspend fun interceptCallRequest(request: CallRequest): CallRequest = request

  suspend fun interceptCallResult(displayName: String, result: CallResult) {}
}

class RpcCausalityTimeout(message: String, cause: Throwable) : Exception(message, cause)
