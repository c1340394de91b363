// Stand-in for the host platform's kernel (called members only): the database, its transactor, and waiting for a
// clock, which here has always been reached.
package fleet.kernel

import com.jetbrains.rhizomedb.DB
import fleet.util.CompressedVectorClock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

fun db(): DB = DB()

class Transactor : AbstractCoroutineContextElement(Transactor) {
  companion object Key : CoroutineContext.Key<Transactor>
}

class TimedOutWaitingForClockException : Exception()

suspend fun CompressedVectorClock.await() {}
