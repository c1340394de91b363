// Stand-in for the host platform's client clock (called members only): the database keeps none here.
package fleet.kernel.rebase

import com.jetbrains.rhizomedb.DB
import fleet.util.VectorClock

fun DB.getClientClock(): VectorClock? = null
