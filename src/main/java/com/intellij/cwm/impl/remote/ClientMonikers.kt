/*
 * Gives a client's moniker, which is the moniker its UserSession carries.
 */
package com.intellij.cwm.impl.remote

import com.jetbrains.codeWithMe.identity.UserSession

object ClientMonikers {
  fun clientMoniker(session: UserSession): String = session.moniker
}
