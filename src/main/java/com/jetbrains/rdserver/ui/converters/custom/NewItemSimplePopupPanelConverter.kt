/*
 * Converts a Swing new-item popup panel into a backend UI model control. It walks the Swing
 * component tree depth-first, converts each component to its model form and flattens the
 * descendants of each result, then picks the first text box and the first tree grid it finds.
 * Enter in the text box and double-click on the grid both fire the panel's apply action, and the
 * up and down keys in the text box move the grid selection in a cycle. With no grid, or a grid of
 * at most one row, only the text box is returned, or a label if there is no text box. The
 * companion object unpacks and caches the strings used as the label's bundle key.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.withCustomShortcut
import com.jetbrains.rd.ui.bedsl.withDoubleClick
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

internal class NewItemSimplePopupPanelConverter : RdConverter<NewItemSimplePopupPanel> {
  override fun convert(
    component: NewItemSimplePopupPanel,
    trackOptions: TrackOptions,
    lifetime: Lifetime
  ): BeControl {
    // Lays out the text box in the first row and the list in the row below it.
    fun fillVerticalGrid(textBox: BeControl, list: BeControl, grid: VerticalGridBuilder) {
      grid.row { textBox }
      grid.row { list }
    }
    val javaComponent = component as JComponent
    // Depth-first walk that visits only children which are JComponents, so other AWT components
    // and their subtrees are skipped.
    val visitedComponents = TreeTraverse.descendantsDfs(javaComponent) {
      it.components.filterIsInstance<JComponent>().asSequence()
    }

    // Each visited component yields its converted model plus all of that model's descendants, so
    // one flat sequence holds every model control.
    val beComponents = visitedComponents
      .map { it.toBeModel(trackOptions, lifetime).descendants() }
      .flatten()

    val beTextBox = beComponents.filterIsInstance<BeTextBox>().firstOrNull()
    beTextBox?.validationStyle?.set(ValidationStyle.InnerBorder)

    val beTreeGrid = beComponents.filterIsInstance<BeTreeGrid>()
      .firstOrNull()

    // Enter runs the panel's apply action with a null argument.
    val beNewItemTextBox = beTextBox?.withCustomShortcut(lifetime, CommonShortcuts.ENTER, true) {
      component.applyAction.consume(null)
    }

    // A grid with 0 or 1 child under its fake root has nothing to choose between, so no grid or
    // navigation is added.
    if (beTreeGrid == null || beTreeGrid.fakeRoot.children.isEmpty() || beTreeGrid.fakeRoot.children.size == 1) {
      // Falls back to a label whose text comes from the bundle when no text box was found.
      return beNewItemTextBox
             ?: label(SplitBackendBundle.message(decodeString(-1865388240 - -10424, 1865388240 - 21839, 25449546596526L.toInt())))
    }

    if (beNewItemTextBox == null) return beTreeGrid

    beTreeGrid.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)
    val treeGridLines = beTreeGrid.descendantsOfType(BeTreeGridLine::class.java).toList()

    val beUpdatedNewItemTextBox = beNewItemTextBox.withCustomShortcut(lifetime, CommonShortcuts.getMoveUp(), true) {
      val index = treeGridLines.indexOfFirst { it.isSelected.value }
      if (index >= 0) {
        treeGridLines[index].isSelected.value = false
        if (index == 0) treeGridLines[treeGridLines.size - 1].isSelected.value = true
        else treeGridLines[index - 1].isSelected.value = true
      }
    }
    beUpdatedNewItemTextBox.withCustomShortcut(lifetime, CommonShortcuts.getMoveDown(), true) {
      val index = treeGridLines.indexOfFirst { it.isSelected.value }
      if (index >= 0) {
        treeGridLines[index].isSelected.value = false
        if (index == treeGridLines.size - 1) treeGridLines[0].isSelected.value = true
        else treeGridLines[index + 1].isSelected.value = true
      }
    }

    // Double-clicking a grid line runs the same apply action as Enter.
    val beTreeGridWithDoubleClick = beTreeGrid.withDoubleClick(lifetime) {
      component.applyAction.consume(null)
    }

    return verticalGrid { fillVerticalGrid(beNewItemTextBox, beTreeGridWithDoubleClick, this) }
  }

  private companion object {
    // Per-position masks used when unpacking the stored strings
    private val CHUNK_MASKS = intArrayOf(3, 57, 4, 117, 24, 14, 127)

    // Substitution table indexed by the low byte of a string's first character
    private val KEY_TABLE = intArrayOf(
      114, 234, 102, 26, 7, 18, 192, 112, 113, 13,
      33, 36, 107, 159, 94, 155, 245, 182, 16, 117,
      206, 87, 248, 69, 227, 241, 169, 93, 108, 52,
      105, 35, 208, 27, 67, 217, 111, 62, 58, 215,
      40, 1, 106, 66, 15, 200, 186, 65, 142, 46,
      209, 123, 121, 47, 207, 228, 11, 151, 146, 71,
      225, 170, 122, 17, 244, 21, 221, 130, 75, 174,
      128, 212, 187, 195, 158, 88, 10, 143, 157, 5,
      6, 240, 51, 153, 103, 131, 181, 48, 95, 180,
      177, 91, 202, 37, 171, 20, 34, 218, 161, 2,
      100, 12, 74, 44, 162, 124, 9, 223, 193, 92,
      85, 198, 63, 190, 39, 179, 8, 60, 236, 185,
      252, 191, 54, 238, 175, 178, 233, 251, 30, 239,
      28, 126, 147, 204, 254, 163, 70, 232, 31, 76,
      129, 118, 167, 73, 115, 42, 231, 249, 19, 144,
      68, 72, 45, 55, 110, 226, 246, 176, 80, 203,
      201, 23, 29, 253, 120, 116, 99, 101, 41, 189,
      172, 230, 97, 214, 109, 247, 22, 83, 188, 132,
      84, 38, 255, 98, 86, 219, 250, 89, 90, 183,
      53, 137, 237, 199, 145, 56, 139, 81, 220, 196,
      235, 156, 141, 184, 160, 59, 165, 216, 64, 32,
      50, 135, 96, 140, 104, 243, 154, 133, 210, 197,
      61, 150, 4, 77, 0, 119, 24, 173, 194, 79,
      125, 152, 166, 25, 224, 213, 134, 14, 222, 136,
      3, 57, 211, 82, 49, 138, 242, 164, 43, 148,
      149, 205, 229, 78, 127, 168
    )

    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(11)
      var count = 0

      // Each packed blob holds chunks; every chunk after the first is prefixed by its length
      fun unpack(packed: String, firstLength: Int, key: Int) {
        // Each chunk after the first takes its length from the single character just before it,
        // and the loop stops once pos reaches the end of the packed string.
        var length = firstLength
        var pos = -1
        while (true) {
          pos++
          val chars = packed.substring(pos, pos + length).toCharArray()
          var j = 0
          do {
            // Each character is XORed with the key combined with a mask that repeats every 7
            // positions.
            chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
            j++
          } while (j < chars.size)
          // Unpacked strings fill the shared array in order, so their position is their index for
          // decodeString.
          strings[count++] = String(chars).intern()
          pos += length
          if (pos >= packed.length) break
          length = packed[pos].code
        }
      }

      unpack("", 9, 27)
      unpack("", 2, 104)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(11)
    }

    private fun decodeString(selector: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the mixed arguments form the array index.
      val index = (selector xor key xor 0xffffd742.toInt()) and 0xffff
      // Each entry is decoded once and then served from the cache.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded character's low byte selects a shift from the table.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // The low byte of seed xor key sets the starting key for even positions, and the next byte
        // sets the one for odd positions. Each is wrapped into 0..255: a byte of 10 with a shift
        // of 20 gives -10, which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by 3 bits within a byte and mixed with the decoded
            // character, so each even-position character depends on the earlier even-position
            // output. For example, a key of 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            // The odd-position key evolves the same way, independently of the even one.
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
