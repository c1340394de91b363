/*
 * Checks that peers passed to the listeners of a progress dialog become one label each in the
 * dialog, in argument order. A null peer gives an empty label.
 */
package com.intellij.cwm.connection2

import com.intellij.cwm.frontend.ui.CWMConnectionProgressDialog
import com.jetbrains.codeWithMe.model.ParticipantInfo
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class ProgressDialogListenersTest {
  /**
   * Every child of the dialog is taken to be a JLabel; any other component fails the cast.
   */
  private fun shownNames(dialog: CWMConnectionProgressDialog) = dialog.components.map { (it as JLabel).text }

  @Test
  fun `peers are shown in the dialog, a missing peer as blank`() {
    lateinit var dialog: CWMConnectionProgressDialog
    runBlocking {
      dialog = CWMConnectionProgressDialog(this)
      ProgressDialogListeners.forDialog(dialog).onPeersChanged(ParticipantInfo("Ann"), ParticipantInfo("Bob"))
    }
    assertEquals(listOf("Ann", "Bob"), shownNames(dialog))

    runBlocking {
      // A fresh dialog keeps the labels of the first case out of the second.
      dialog = CWMConnectionProgressDialog(this)
      ProgressDialogListeners.forDialog(dialog).onPeersChanged(ParticipantInfo("Ann"), null)
    }
    assertEquals(listOf("Ann", ""), shownNames(dialog))
  }
}
