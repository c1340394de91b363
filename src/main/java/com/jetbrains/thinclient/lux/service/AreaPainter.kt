/*
 * Collects screen regions of Swing components that belong to two kinds of control, either those
 * marked by a client property or `BeControlsAccessibleJPanel` ("Be"), or `LuxFrontendPanel`
 * ("Lux"), and fills each region with its own translucent colour. `handleComponent` is called once
 * per component with its ancestor chain and grows or shrinks three shared shapes. Tree, table and
 * list contents are inspected through their cell renderers. `paint` draws whatever has been
 * collected, so every `handleComponent` call must come before it. The registry keys and the client
 * property key come from a string table in the companion, decoded on first use and cached.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * All rectangles are kept in `drawComponent`'s coordinate space, and `g` is only used by `paint`.
 */
internal class AreaPainter(val drawComponent: Component, val g: Graphics2D) {

  /**
   * Union of the visible bounds of Be controls, with Lux controls nested inside them cut back out.
   */
  private val beControlShape = Area()
  /**
   * Union of the visible bounds of Lux controls, with nested Be controls and plain nested children
   * cut back out.
   */
  private val luxControlShape = Area()
  /**
   * Outlines of Lux controls nested in a Be control, kept so they stay visible after being removed
   * from `beControlShape`. `paint` strokes them opaque.
   */
  private val beControlLine = GeneralPath()


  /**
   * Subtractions only remove area that is already present, and a later `add` of an ancestor's
   * bounds restores it. So an ancestor must be handled before its descendants, as in a pre-order
   * walk.
   */
  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // `skip(1)` drops the first element of `parents`. The nearest remaining element of either kind
    // becomes `parent`, or null if none exists, and the `is…` checks return false for null.
    val parent = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }
    val beControl = isBeControl(component)
    val luxControl = isLuxControl(component)
    val parentBeControl = isBeControl(parent)
    val parentLuxControl = isLuxControl(parent)
    if (beControl && parentBeControl) {
      // we can just skip the parents. The top parent will handle this.
      return
    }
    // A Lux panel inside another Lux panel adds nothing, because the outer panel's bounds already
    // lie in `luxControlShape`.
    if (luxControl && parentLuxControl) {
      return
    }


    if (beControl) {
      val bounds = component.visibleBounds(drawComponent)
      beControlShape.add(Area(bounds))
      if (parentLuxControl) {
        // Cutting the Be region out of the Lux shape keeps the two fills from overlapping. For
        // example, Lux (0,0,100,100) containing Be (10,10,20,20) leaves a Lux shape with a 20×20
        // hole that `beControlShape` fills.
        luxControlShape.subtract(Area(bounds))
      }
      return
    }
    if (luxControl) {
      val bounds = component.visibleBounds(drawComponent)
      luxControlShape.add(Area(bounds))
      if (parentBeControl) {
        // `connect = false` appends the rectangle as a separate closed subpath, so several nested
        // panels are not joined by stray lines.
        beControlLine.append(bounds, false)
        beControlShape.subtract(Area(bounds))
      }
      return
    }

    when {
      // A plain component inside a Lux panel is removed from both shapes, so it stays
      // unhighlighted even where an earlier Be region covered it.
      parentLuxControl -> {
        val bounds = component.visibleBounds(drawComponent)
        luxControlShape.subtract(Area(bounds))
        beControlShape.subtract(Area(bounds))
      }
      // Inside a Be control nothing changes, because the Be control's bounds already cover this
      // component.
      parentBeControl -> Unit
      else -> handleRenderersIfNeeded(component)
    }
  }

  /**
   * Only `JTree`, `JTable` and `JList` are handled; any other component leaves the shapes
   * untouched. When the registry flag is false, only the first row is examined. For a three-column
   * table that means three cells.
   */
  fun handleRenderersIfNeeded(component: JComponent) {
    val preciseHighlighting = Registry.get(decryptString(-1302180450 - -(-29471).toChar().code, -1302180450 - -20618, 61807572216283L.toInt())).asBoolean()
    when (component) {
      is JTree -> {
        // A tree with no visible rows (`rowCount` 0) runs no iterations.
        for (rowNumber in 0..<component.rowCount) {
          val treePath = component.getPathForRow(rowNumber)
          val value = treePath.lastPathComponent
          val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(component, value, false, false, true, rowNumber, false)
          // The renderer is not in the component tree, so its bounds are set to the row's
          // rectangle. `handleRenderer` reads its x and y as the offset within `component`.
          rendererComponent.bounds = component.getRowBounds(rowNumber)
          handleRenderer(component, rendererComponent, value, preciseHighlighting)
          if(!preciseHighlighting) break
        }
      }
      is JTable -> {
        for (row in 0..<component.rowCount) {
          for (column in 0..<component.columnCount) {
            val value = component.getValueAt(row, column)
            val rendererComponent = component.getCellRenderer(row, column).getTableCellRendererComponent(component, value, false, false, row, column)
            rendererComponent.bounds = component.getCellRect(row, column, false)
            handleRenderer(component, rendererComponent, value, preciseHighlighting)
          }
          if(!preciseHighlighting) break
        }
      }
      is JList<*> -> {
        for (element in 0..<component.model.size) {
          val value = component.model.getElementAt(element)
          // The renderer is cast to accept `Any`, so any element of the model can be passed to it.
          val rendererComponent = (component.cellRenderer as ListCellRenderer<Any>).getListCellRendererComponent(component, value, element, false, false)
          rendererComponent.bounds = component.getCellBounds(element, element)
          handleRenderer(component, rendererComponent, value, preciseHighlighting)
          if(!preciseHighlighting) break
        }
      }
    }
  }

  /**
   * Either adds the exact bounds of Be/Lux controls found inside the renderer (precise mode), or
   * highlights the whole visible area of `component` based on the first such control or on the
   * row's value.
   */
  fun handleRenderer(component: JComponent, rendererComponent: Component,
                     nodeValue: Any?, preciseHighlighting: Boolean) {
    // The traversal is lazy and is only run by the loop or by `first()` below. It yields visible
    // renderer descendants of either kind in depth-first pre-order.
    val relControls = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal().filter { it.isVisible }.filter {
      isLuxControl(it) || isBeControl(it)
    }
    // A `BeControl` row value skips the precise path and is handled by the whole-area branch
    // below.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      // Laying out gives the renderer's children real sizes and positions, which the conversions
      // below depend on.
      UIUtil.layoutRecursively(rendererComponent)


      // A row scrolled out of `component`'s visible rectangle contributes nothing.
      val rendererVisibleClip = rendererComponent.bounds.intersection(component.visibleRect)
      if (rendererVisibleClip.isEmpty) return

      for (control in relControls) {
        val area = when {
          isBeControl(control) -> beControlShape
          isLuxControl(control) -> luxControlShape
          else -> continue
        }
        //first we need to convert the bounds of the control within renderer component
        val bounds = Rectangle(control.size)
        val boundsInRendererSpace = SwingUtilities.convertRectangle(control, bounds, rendererComponent)
          .intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
        if (boundsInRendererSpace.isEmpty) continue
        //next we need to adjust them to be within the top component space
        boundsInRendererSpace.x += rendererComponent.x
        boundsInRendererSpace.y += rendererComponent.y
        // For example, a control at (2,3) inside a renderer whose row bounds start at (0,40) is at
        // (2,43) in the tree's space before this final conversion.
        val boundsInTopComponentSpace = SwingUtilities.convertRectangle(component, boundsInRendererSpace, drawComponent)
        //now we can add it, and it will be highlighted
        area.add(Area(boundsInTopComponentSpace))
      }
      return
    }
    // This rectangle is the visible part of the whole `component`, not of a single cell.
    val visibleBounds = component.visibleBounds(drawComponent)
    //and now we can just check if the control we have found in the renderer is ours and if so, then we highlight the whole cell,
    //if precise highlighting is on, then we have highlighted only that control that we found.
    val relControl = relControls.first()
    // Be is tested first, so a renderer whose first match is Be, or whose row value is a
    // `BeControl`, is never counted as Lux.
    if (isBeControl(relControl) || isBeControlData(nodeValue)) {
      beControlShape.add(Area(visibleBounds))
    }
    else if (isLuxControl(relControl)) {
      luxControlShape.add(Area(visibleBounds))
    }
  }

  private fun JComponent.visibleBounds(drawComponent: Component): Rectangle {
    // `visibleRect` is in the component's own coordinates, and converting it expresses the
    // unclipped-by-scrolling part in `drawComponent`'s space.
    return SwingUtilities.convertRectangle(this, visibleRect, drawComponent)
  }


  fun paint() {

    // Each colour is built from a pair of registry values: one for the colour and one for its
    // alpha.
    val luxControlAreaColor = getColor(
      Registry.get(decryptString(-343796610 + -(-1443).toChar().code, 343796610 + (-24014).toChar().code, 86487412582792L.toInt())),
      Registry.get(decryptString(-343796610 + -(-1444).toChar().code, -343796610 + -(-21430).toChar().code, 86487412582792L.toInt()))
    )

    val beControlAreaColor = getColor(
      Registry.get(decryptString(-343796610 + -(-1445).toChar().code, -343796610 + -(-22110).toChar().code, 86487412582792L.toInt())),
      Registry.get(decryptString(-343796610 + -(-1446).toChar().code, -343796610 + -(-25006).toChar().code, 86487412582792L.toInt()))
    )

    // Lux is filled first, so any Be area still overlapping it is painted on top.
    if (!luxControlShape.isEmpty) {
      g.color = luxControlAreaColor
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.color = beControlAreaColor
      g.fill(beControlShape)
    }

    // The outline uses the Be colour at full alpha (255). An empty path draws nothing.
    g.color = UIUtil.toAlpha(beControlAreaColor, 255)
    g.draw(beControlLine)
  }

  private fun isBeControl(component: Component?): Boolean {
    // Any non-null value under this client property key counts as a Be control.
    if (component is JComponent && component.getClientProperty(
        decryptString(-1015792500 - 22313, -1015792500 + -(-28033).toChar().code, 83909760243406L.toInt())) != null) {
      return true
    }
    return component is BeControlsAccessibleJPanel
  }

  private fun isLuxControl(component: Component?): Boolean {
    return component is LuxFrontendPanel
  }

  private fun isBeControlData(data: Any?): Boolean {
    return data is BeControl
  }

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    // `JBColor.MAGENTA` is passed to `asColor` as the default.
    val base = color.asColor(JBColor.MAGENTA)!!
    return UIUtil.toAlpha(base, alpha.asInteger())
  }

  private companion object {
    /**
     * `encryptedStrings` holds the encoded entries, filled once during class initialisation.
     * `decryptedStrings` is a cache with the same 15 slots, filled lazily by `decryptString`.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * Blocks are unpacked in order into consecutive slots, so a string's slot number depends on
     * how many chunks came before it.
     */
    init {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      // each packed block is a run of chunks; every chunk after the first is prefixed by its length
      for ((data, firstLength, key) in listOf(Triple("", 13, 37), Triple("", 17, 82))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(position, position + length).toCharArray()
          for (index in chars.indices) {
            // The mask repeats every 7 characters and is combined with the block key. For example,
            // index 9 gives mask 71, and with key 37 the character is XORed with 98.
            val mask = when (index % 7) {
              0 -> 32
              1 -> 126
              2 -> 71
              3 -> 42
              4 -> 12
              5 -> 41
              else -> 103
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
          }
          strings[count++] = String(chars).intern()
          position += length
          if (position >= data.length) break
          // The character after a chunk is not content; its code is the next chunk's length, and
          // `position` then steps past it.
          length = data[position].code
          position++
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(15)
    }

    // Decodes the string stored in the slot selected by the arguments and caches the result
    private fun decryptString(index: Int, seed: Int, salt: Int): String {
      // The three arguments only select the slot. `seed` and `salt` also feed the keys below, so a
      // slot is decoded with the keys of whichever call reaches it first, and later calls get the
      // cached result.
      val slot = (index xor salt xor 0x33a0) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first stored character picks an offset from this 256-entry table.
        val offset = when (chars[0].code and 0xff) {
          0 -> 140
          1 -> 163
          2 -> 98
          3 -> 146
          4 -> 225
          5 -> 245
          6 -> 199
          7 -> 39
          8 -> 122
          9 -> 227
          10 -> 94
          11 -> 118
          12 -> 173
          13 -> 53
          14 -> 137
          15 -> 170
          16 -> 7
          17 -> 43
          18 -> 189
          19 -> 65
          20 -> 249
          21 -> 54
          22 -> 148
          23 -> 244
          24 -> 252
          25 -> 135
          26 -> 80
          27 -> 5
          28 -> 10
          29 -> 228
          30 -> 49
          31 -> 145
          32 -> 216
          33 -> 149
          34 -> 162
          35 -> 239
          36 -> 57
          37 -> 45
          38 -> 0
          39 -> 68
          40 -> 97
          41 -> 123
          42 -> 66
          43 -> 201
          44 -> 183
          45 -> 248
          46 -> 132
          47 -> 106
          48 -> 77
          49 -> 95
          50 -> 74
          51 -> 61
          52 -> 67
          53 -> 175
          54 -> 75
          55 -> 211
          56 -> 84
          57 -> 169
          58 -> 48
          59 -> 254
          60 -> 255
          61 -> 52
          62 -> 103
          63 -> 136
          64 -> 88
          65 -> 8
          66 -> 41
          67 -> 253
          68 -> 108
          69 -> 166
          70 -> 203
          71 -> 56
          72 -> 32
          73 -> 151
          74 -> 73
          75 -> 110
          76 -> 214
          77 -> 60
          78 -> 34
          79 -> 191
          80 -> 144
          81 -> 51
          82 -> 59
          83 -> 22
          84 -> 90
          85 -> 76
          86 -> 79
          87 -> 243
          88 -> 46
          89 -> 111
          90 -> 91
          91 -> 25
          92 -> 240
          93 -> 178
          94 -> 164
          95 -> 139
          96 -> 28
          97 -> 3
          98 -> 70
          99 -> 168
          100 -> 24
          101 -> 250
          102 -> 182
          103 -> 177
          104 -> 251
          105 -> 236
          106 -> 127
          107 -> 11
          108 -> 15
          109 -> 129
          110 -> 152
          111 -> 85
          112 -> 237
          113 -> 2
          114 -> 210
          115 -> 235
          116 -> 157
          117 -> 185
          118 -> 63
          119 -> 107
          120 -> 40
          121 -> 104
          122 -> 174
          123 -> 116
          124 -> 217
          125 -> 133
          126 -> 128
          127 -> 192
          128 -> 186
          129 -> 195
          130 -> 71
          131 -> 44
          132 -> 6
          133 -> 12
          134 -> 161
          135 -> 18
          136 -> 226
          137 -> 64
          138 -> 42
          139 -> 9
          140 -> 196
          141 -> 4
          142 -> 207
          143 -> 190
          144 -> 27
          145 -> 247
          146 -> 234
          147 -> 130
          148 -> 87
          149 -> 35
          150 -> 204
          151 -> 171
          152 -> 143
          153 -> 19
          154 -> 167
          155 -> 179
          156 -> 160
          157 -> 147
          158 -> 96
          159 -> 16
          160 -> 219
          161 -> 206
          162 -> 115
          163 -> 194
          164 -> 117
          165 -> 230
          166 -> 120
          167 -> 213
          168 -> 62
          169 -> 197
          170 -> 72
          171 -> 92
          172 -> 229
          173 -> 23
          174 -> 212
          175 -> 193
          176 -> 176
          177 -> 159
          178 -> 113
          179 -> 31
          180 -> 126
          181 -> 218
          182 -> 105
          183 -> 50
          184 -> 154
          185 -> 222
          186 -> 114
          187 -> 14
          188 -> 26
          189 -> 109
          190 -> 81
          191 -> 198
          192 -> 221
          193 -> 220
          194 -> 187
          195 -> 158
          196 -> 58
          197 -> 180
          198 -> 150
          199 -> 156
          200 -> 36
          201 -> 29
          202 -> 21
          203 -> 134
          204 -> 142
          205 -> 89
          206 -> 155
          207 -> 188
          208 -> 231
          209 -> 30
          210 -> 86
          211 -> 202
          212 -> 119
          213 -> 138
          214 -> 102
          215 -> 233
          216 -> 238
          217 -> 112
          218 -> 215
          219 -> 246
          220 -> 241
          221 -> 37
          222 -> 181
          223 -> 131
          224 -> 184
          225 -> 13
          226 -> 141
          227 -> 69
          228 -> 223
          229 -> 38
          230 -> 82
          231 -> 93
          232 -> 200
          233 -> 232
          234 -> 47
          235 -> 101
          236 -> 17
          237 -> 100
          238 -> 209
          239 -> 20
          240 -> 78
          241 -> 224
          242 -> 1
          243 -> 33
          244 -> 172
          245 -> 165
          246 -> 121
          247 -> 242
          248 -> 125
          249 -> 153
          250 -> 55
          251 -> 124
          252 -> 99
          253 -> 83
          254 -> 205
          else -> 208
        }
        val mixed = seed xor salt
        // Even and odd positions get separate keys: the low and second bytes of `seed xor salt`,
        // minus the offset, wrapped into 0..255. For example, low byte 20 with offset 98 gives
        // 178.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // After each character the key is rotated right by 3 within 8 bits and mixed with the
            // decoded character, so each output depends on every earlier character of the same
            // parity. For example, key 200 rotates to 25.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Interned and cached, so later calls for the same slot return the same instance without
        // decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
