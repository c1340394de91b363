/*
 * Supplies the Jitsi URL by asking the current thin-client session, and returns null when it has
 * none.
 */
package com.intellij.cwm.jitsi

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.session.ThinClientSession

class JitsiUrlSource : JitsiUrlProvider {

    override fun getJitsiUrl(): String? = ThinClientSession.getInstance().jitsiUrl()
}
