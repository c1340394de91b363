/*
 * Checks the update of the host's call action group under the four mixes of the new UI flag and a
 * reported name list. Only with the new UI on and names present is the group both visible and
 * enabled; the other three cases leave it hidden and disabled.
 */
package com.intellij.cwm.plugin.telephony

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.NewUiValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HostCodeWithMeCallMainGroupTest {
  @Test
  fun `the call group shows with the new UI and call names`() {
    val group = ActionManager.getInstance().getAction("HostCallMainGroup")!!
    val telephony = BackendTelephonyManager.getInstance()
    val newUi = ExperimentalUI.isNewUI()
    // Sets both inputs on shared state, runs the group's update on a fresh event with an empty
    // data context, and returns visibility and enablement as a pair.
    fun shown(newUiOn: Boolean, names: List<String>?): List<Boolean> {
      NewUiValue.overrideNewUiForOneRemDevSession(newUiOn)
      telephony.reportedNames = names
      val event = AnActionEvent(DataContext { null }, Presentation(), "MainToolbar")
      group.update(event)
      return listOf(event.presentation.isVisible, event.presentation.isEnabled)
    }
    // The finally restores the new UI value read before the test and clears the names, so later
    // tests start from the earlier state.
    try {
      assertEquals(listOf(false, false), shown(true, null))
      assertEquals(listOf(false, false), shown(false, null))
      assertEquals(listOf(true, true), shown(true, listOf("Ann")))
      assertEquals(listOf(false, false), shown(false, listOf("Ann")))
    }
    finally {
      NewUiValue.overrideNewUiForOneRemDevSession(newUi)
      telephony.reportedNames = null
    }
  }
}
