/*
 * Passes connection peer changes on to a progress dialog. On each onPeersChanged call it launches
 * work on the dialog's coroutine scope. That work maps the local and remote participants to user
 * info and hands both to the dialog together.
 */
package com.intellij.cwm.connection2

import com.intellij.cwm.connection.ConnectionListener
import com.intellij.cwm.frontend.ui.CWMConnectionProgressDialog
import com.intellij.cwm.users.UserInfoMapper
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.jetbrains.codeWithMe.model.ConnectionResponse
import com.jetbrains.codeWithMe.model.ParticipantInfo
import kotlinx.coroutines.launch

class ProgressDialogListener internal constructor(private val dialog: CWMConnectionProgressDialog) : ConnectionListener {

    override fun onResponse(response: ConnectionResponse) {
    }

    override fun onPeersChanged(localUser: ParticipantInfo?, remoteUser: ParticipantInfo?) {
        // ModalityState.any() lets this coroutine run while the modal progress dialog is open. A
        // null participant stays null and reaches the dialog as null.
        dialog.cs.launch(ModalityState.any().asContextElement()) {
            val localUserInfo = localUser?.let(UserInfoMapper::map)
            val remoteUserInfo = remoteUser?.let(UserInfoMapper::map)
            dialog.consumeUserInfos(localUserInfo, remoteUserInfo)
        }
    }
}
