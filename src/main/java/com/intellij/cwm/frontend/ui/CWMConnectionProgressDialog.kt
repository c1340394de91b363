package com.intellij.cwm.frontend.ui

import com.intellij.cwm.users.UserInfo
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import kotlinx.coroutines.CoroutineScope
import java.awt.GridLayout
import javax.swing.JLabel
import javax.swing.JPanel

// The content of the connection progress dialog: the local and the remote participant of the connection.
class CWMConnectionProgressDialog(val cs: CoroutineScope) : JPanel(GridLayout(2, 1)), ConnectionProgressWindow {
  private val localUserLabel = JLabel()
  private val remoteUserLabel = JLabel()

  /**
   * Order matters: the two-row grid puts the local user in the top row and the remote user below.
   */
  init {
    add(localUserLabel)
    add(remoteUserLabel)
  }

  /**
   * A null user or a null name clears that label instead of leaving the previous text.
   */
  fun consumeUserInfos(localUser: UserInfo?, remoteUser: UserInfo?) {
    localUserLabel.text = localUser?.name.orEmpty()
    remoteUserLabel.text = remoteUser?.name.orEmpty()
  }
}
