package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.openRemoteSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JList

class BackendBePopupChooserBuilderTest {
  @Test
  fun `a client's chooser builds its popup with the options set`() {
    val lifetime = LifetimeDefinition()
    val session = openRemoteSession(lifetime, Project("/tmp/popup-project")).appSession
    val list = JList(arrayOf("main", "release"))
    val factory = JBPopupFactory.getInstance()

    withClientId(session.clientId) {
      val builder = factory.createPopupChooserBuilder(list)
      assertTrue(builder is BackendBePopupChooserBuilder)
      val popup = (builder as PopupChooserBuilder<String>).setTitle("Checkout").setResizable(true).createPopup() as ComponentPopup
      assertEquals(listOf("Checkout", true), listOf(popup.title, popup.isResizable))
      assertSame(list, popup.preferableFocusComponent)
    }
    assertFalse(factory.createPopupChooserBuilder(list) is BackendBePopupChooserBuilder)
    lifetime.terminate()
  }
}
