// Stand-in for the host platform's vector clocks and causality context (types and members only).
package fleet.util

import kotlinx.serialization.Serializable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

@Serializable
class CompressedVectorClock

class VectorClock {
  fun compressed(): CompressedVectorClock = CompressedVectorClock()
}

class WithoutCausalityContextElement : AbstractCoroutineContextElement(WithoutCausalityContextElement) {
  companion object Key : CoroutineContext.Key<WithoutCausalityContextElement>
}
