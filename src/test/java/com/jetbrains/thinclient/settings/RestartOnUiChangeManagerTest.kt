/*
 * Checks that RestartOnUiChangeManager's show-restart-dialog option starts as true and reads back
 * as false after it is set.
 */
package com.jetbrains.thinclient.settings

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestartOnUiChangeManagerTest {
  @Test
  fun `the restart dialog choice is shown by default and remembered once set`() {
    assertTrue(RestartOnUiChangeManager.getInstance().getShowRestartDialogOption())
    // The value is set through one getInstance call and read through another, so it must stay on
    // the shared instance.
    RestartOnUiChangeManager.getInstance().setShowRestartDialog(false)
    assertFalse(RestartOnUiChangeManager.getInstance().getShowRestartDialogOption())
  }
}
