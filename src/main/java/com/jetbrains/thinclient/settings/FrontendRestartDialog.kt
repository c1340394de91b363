/*
 * Shows the restart-required prompt for the frontend process. A guest process shows the standard
 * platform restart dialog right away. Otherwise the frontend session's protocol is used to ask the
 * backend to restart. If there is no session, or the session has no protocol, an error is logged
 * and the standard dialog is shown instead.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.intellij.util.ui.RestartDialog
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper

private val logger = Logger.getInstance(FrontendRestartDialog::class.java)

class FrontendRestartDialog : RestartDialog {

    override fun showRestartRequired() {
        if (FrontendProcessInfo.isGuest) {
            RestartDialogImpl.showRestartRequired()
            return
        }

        // Outside guest mode the restart is requested from the backend over the session protocol
        getFrontendSessionOrNull(application)?.protocol?.also {
            ThinClientPluginSyncProtocolHelper.requestBackendRestart(it, true)
            // This return leaves showRestartRequired itself, not only the lambda, so the fallback
            // below is skipped.
            return
        }

        // Reached only when neither the guest branch nor the protocol branch ran.
        logger.error("")
        RestartDialogImpl.showRestartRequired()
    }
}
