// Stand-in for the host platform's NewItemSimplePopupPanel: the panel of a "new item" popup (a name field over a
// list of kinds); its apply action creates the item.
package com.intellij.ide.ui.newItemPopup

import com.intellij.util.Consumer
import java.awt.event.InputEvent
import javax.swing.JPanel

open class NewItemSimplePopupPanel : JPanel() {
  var applyAction: Consumer<InputEvent?> = Consumer {}
}
