/*
 * Checks which popup a chooser builder creates for a remote client's session. Under the session's
 * client id the factory returns a PopupChooserBuilder. When createPopup runs inside the feel-lucky
 * helper's UI-interaction marker, it returns a BackendBeAbstractPopup whose settings and list
 * content provider carry what the builder was given. Outside the marker, the same builder returns
 * a host ComponentPopup. The session is tied to a lifetime that the test terminates at the end.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeWithMe.ClientId.Companion.withClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ComponentPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.openRemoteSession
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.intentions.IntentionActionFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JList

class BackendBePopupChooserBuilderTest {
  @Test
  fun `a client's chooser made inside its UI interaction is the frontend's popup, outside it the host's`() {
    val lifetime = LifetimeDefinition()
    val session = openRemoteSession(lifetime, Project("/tmp/popup-project")).appSession
    val list = JList(arrayOf("main", "release", "develop"))
    val listener = object : JBPopupListener {}
    val chosen = Consumer<String> {}
    val action = object : IntentionAction {
      override fun getText() = "Checkout branch"
    }
    val helper = BackendFeelLuckyUiHelper.getInstance(session)

    withClientId(session.clientId) {
      // The cast shows that the builder is the plain PopupChooserBuilder type while the client id
      // is set; its setters run outside the marker, so the popup must carry state recorded before
      // it.
      val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(list) as PopupChooserBuilder<String>
      builder.setTitle("Checkout").setResizable(true).setMovable(false).setCancelOnClickOutside(false)
        .setAdText("Press Enter").addListener(listener).setItemChosenCallback(chosen)
      val popup = helper.executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
        // The filtering namer is set inside the marker, right before the popup is created, so it
        // checks state given at that point as well.
        builder.setFilteringEnabled(Function { "branch $it" })
        builder.createPopup()
      }
      assertTrue(popup is BackendBeAbstractPopup)
      val settings = (popup as BackendBeAbstractPopup).settings
      // The title, resizable, movable, cancel-on-click-outside, ad text and listener list come
      // back from the popup settings in the order they were set.
      assertEquals(listOf("Checkout", true, false, false, "Press Enter", listOf(listener)),
                   listOf(settings.title, settings.resizable, settings.movable, settings.cancelOnClickOutside, settings.adText, settings.popupListeners))
      assertSame(session, settings.session)
      val content = popup.contentProvider as BeListPopupContentProvider<String>
      assertSame(list, content.chooserComponent)
      assertSame(chosen, content.itemChosenCallback)
      // The namer given to the builder is kept as it was: applied to main it gives branch main.
      assertEquals("branch main", content.namerForFiltering!!.`fun`("main"))

      // When the block run under the marker fails, the IllegalStateException from error reaches
      // the caller.
      assertThrows(IllegalStateException::class.java) {
        helper.executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) { error("cancelled") }
      }
      // Outside the marker the same builder, still under the client id, gives a host
      // ComponentPopup that focuses the original list.
      val hostPopup = builder.createPopup()
      assertTrue(hostPopup is ComponentPopup)
      assertSame(list, (hostPopup as ComponentPopup).preferableFocusComponent)
    }
    // Without the client id the factory's builder is not the backend kind.
    assertFalse(JBPopupFactory.getInstance().createPopupChooserBuilder(list) is BackendBePopupChooserBuilder)
    lifetime.terminate()
  }
}
