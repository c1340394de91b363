/*
 * Decides which Swing components of a Lux session are taken over as backend controls, and binds
 * each taken-over component to a backend model. accept sorts a component by its kind and, for
 * editors, by the window that hosts it. bind converts an accepted component into a model tied to a
 * lifetime and suppresses local editor painting for that lifetime. It also names the component
 * that hosts the result. The companion builds an encoded string table when the class loads and
 * decodes entries on demand, caching them for the log messages.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component
import java.awt.Dialog
import java.awt.Window

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

internal class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {

    /**
     * Walks the owner chain, so a non-modal dialog owned by a modal dialog still counts as modal.
     * The recursion ends at a window with no owner, which returns false.
     */
    private fun isWindowOrItsAncestorModal(window: Window): Boolean {
        if (window is Dialog && window.isModal) return true
        return window.owner?.let { isWindowOrItsAncestorModal(it) } ?: false
    }

    /**
     * Rejection checks run in order, and the first one that fails returns false. A diff editor, an
     * editor in a settings host window, an editor in a modal chain and an editor under a scroll
     * pane are each refused.
     */
    private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
        if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(component.editor)) return false
        if (component.editor.editorKind == EditorKind.DIFF) return false

        // If the window is not a RootPaneContainer, the chain yields null and null == true is
        // false, so this check does not reject.
        val window = adapter.window as? RootPaneContainer
        // Do not paint inside any kind of settings dialogs
        if (window?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return false

        if (isWindowOrItsAncestorModal(adapter.window)) return false

        // Editors placed inside a scroll pane are not taken over
        if (isInsideScrollPane(component.editor.component)) return false

        return true
    }

    private fun shouldAcceptComponent(component: JComponent): Boolean {
        return !RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)
    }

    private fun isInsideScrollPane(component: Component): Boolean {
        // Climbs parent links to the root and stops at the first JScrollPane found at any depth.
        return TreeTraverse.pathToRoot(component) { it.parent }.firstOrNull { it is JScrollPane } != null
    }

    /**
     * The first matching branch wins, and every accepting branch gives ACCEPT_SKIP_SUBTREE.
     * isWellBeControlizable is checked first, so an editor inside a modal dialog is still accepted
     * if that call returns true.
     */
    override fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior = when {
        RemoteTransferUIManager.isWellBeControlizable(component) -> AcceptBehavior.ACCEPT_SKIP_SUBTREE
        component is ConsoleViewImpl && shouldAcceptComponent(component) -> AcceptBehavior.ACCEPT_SKIP_SUBTREE
        component is EditorComponentImpl && shouldAcceptEditor(component, adapter) -> AcceptBehavior.ACCEPT_SKIP_SUBTREE
        // Browser panels are accepted without any forbid check.
        component is JBCefBrowser.MyPanel -> AcceptBehavior.ACCEPT_SKIP_SUBTREE
        else -> AcceptBehavior.DO_NOT_ACCEPT
    }

    override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo? {
        // Without a session, nothing is converted and painting is left alone: the adapter is
        // logged as an error and null is returned.
        val supportProvider = adapter.session ?: run {
            logger.error(decryptString(881610293, 881617149, 101330281815799L.toInt()) + adapter)
            return null
        }

        val item = TrackOptions(supportProvider, conversionContext = BeConversionContext.LUX)

        // The model is created under the given lifetime, and the conversion context marks it as
        // Lux.
        val control = component.toBeModel(item, lifetime)

        // Uses the same lifetime as the conversion, so local painting comes back when the binding
        // ends.
        suppressPainting(component, lifetime)

        // For editors the host is the editor's scroll pane, otherwise the component itself (see
        // getHostComponent).
        return BindingInfo(LxLocalBeControl(control), getHostComponent(component))
    }

    /**
     * Each known kind suppresses its editors and returns. A language console has two editors, both
     * suppressed. Browser panels and components reported as painted quickly return without
     * suppression. Anything else falls through to the warning.
     */
    private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
        when (component) {
            is EditorComponentImpl -> {
                suppressEditorPainting(component.editor, lifetime)
                return
            }

            is LanguageConsoleImpl -> {
                suppressEditorPainting(component.editor as EditorImpl, lifetime)
                suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
                return
            }

            is ConsoleViewImpl -> {
                suppressEditorPainting(component.editor as EditorImpl, lifetime)
                return
            }

            is JBCefBrowser.MyPanel -> return
            else -> if (RemoteTransferUIManager.isPaintedQuickly(component)) return
        }

        // Reached only by an unhandled component that is not painted quickly; its painting stays
        // as it is.
        logger.warn(decryptString(-875078067, 875090279, 13087640440451L.toInt()) + component)
    }

    private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
        // If the lifetime is alive, painting is turned off now and turned back on when the
        // lifetime terminates. If it has already ended, neither action runs.
        lifetime.bracketIfAlive(
            { editor.suppressPainting(true) },
            { editor.suppressPainting(false) },
        )
    }

    private fun getHostComponent(component: JComponent): JComponent {
        // Only editors are swapped for their scroll pane.
        if (component !is EditorComponentImpl) return component
        return component.editor.scrollPane
    }

    companion object {
        /**
         * Filled eagerly during class initialisation, before any call to decryptString.
         */
        private val encodedStrings: Array<String?> = readStringTable()
        /**
         * Per-index cache of decoded entries, sized like the encoded table.
         */
        private val decodedStrings = arrayOfNulls<String>(15)
        private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

        // Builds the encoded string table: each part holds length-prefixed chunks masked with the part's key
        private fun readStringTable(): Array<String?> {
            val table = arrayOfNulls<String>(15)
            var index = 0
            // index keeps counting across both parts, so the second part's entries follow the
            // first part's in the shared table.
            for ((data, firstLength, partKey) in listOf(Triple("", 14, 3), Triple("", 2, 68))) {
                var chunkLength = firstLength
                var offset = 0
                while (true) {
                    // The first chunk's length comes from the triple. Each later chunk is preceded
                    // by one character whose code is that chunk's length, which is why offset
                    // steps past it.
                    val chars = data.substring(offset, offset + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        // Position keys repeat every 7 characters and are combined with the part
                        // key. For example, partKey 3 at j = 8 gives j % 7 = 1, so 6, and 3 xor 6
                        // = 5 is XORed into that character.
                        val chunkKey = when (j % 7) {
                            0 -> 91
                            1 -> 6
                            2 -> 53
                            3 -> 24
                            4 -> 59
                            5 -> 21
                            else -> 36
                        }
                        chars[j] = (chars[j].code xor (partKey xor chunkKey)).toChar()
                    }
                    table[index++] = String(chars).intern()
                    offset += chunkLength
                    // Stops once the offset reaches the end of the data; no length character
                    // follows the last chunk.
                    if (offset >= data.length) break
                    chunkLength = data[offset].code
                    offset++
                }
            }
            return table
        }

        // Decodes an entry of the encoded string table and caches the result
        private fun decryptString(selector: Int, seed: Int, salt: Int): String {
            // Only the low 16 bits of the mixed value are kept, and the result must land inside
            // the 15-slot table.
            val index = (selector xor salt xor 0xffff90c5.toInt()) and 0xffff
            // Returns a cached entry, so each index is decoded at most once.
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            // The low byte of the first encoded character selects the base key from this 256-entry
            // table.
            val key = when (chars[0].code and 0xff) {
                0 -> 228; 1 -> 106; 2 -> 246; 3 -> 200; 4 -> 79; 5 -> 126; 6 -> 52; 7 -> 31
                8 -> 152; 9 -> 130; 10 -> 179; 11 -> 132; 12 -> 191; 13 -> 11; 14 -> 141; 15 -> 190
                16 -> 104; 17 -> 225; 18 -> 33; 19 -> 133; 20 -> 49; 21 -> 211; 22 -> 252; 23 -> 207
                24 -> 47; 25 -> 167; 26 -> 213; 27 -> 206; 28 -> 136; 29 -> 73; 30 -> 162; 31 -> 16
                32 -> 146; 33 -> 53; 34 -> 233; 35 -> 240; 36 -> 180; 37 -> 99; 38 -> 107; 39 -> 208
                40 -> 150; 41 -> 236; 42 -> 58; 43 -> 227; 44 -> 112; 45 -> 83; 46 -> 216; 47 -> 142
                48 -> 38; 49 -> 42; 50 -> 193; 51 -> 248; 52 -> 22; 53 -> 196; 54 -> 143; 55 -> 224
                56 -> 210; 57 -> 173; 58 -> 124; 59 -> 194; 60 -> 147; 61 -> 75; 62 -> 37; 63 -> 120
                64 -> 92; 65 -> 148; 66 -> 32; 67 -> 184; 68 -> 57; 69 -> 137; 70 -> 218; 71 -> 230
                72 -> 172; 73 -> 177; 74 -> 70; 75 -> 250; 76 -> 249; 77 -> 139; 78 -> 39; 79 -> 151
                80 -> 68; 81 -> 19; 82 -> 82; 83 -> 8; 84 -> 105; 85 -> 149; 86 -> 13; 87 -> 61
                88 -> 185; 89 -> 3; 90 -> 71; 91 -> 205; 92 -> 212; 93 -> 56; 94 -> 237; 95 -> 241
                96 -> 69; 97 -> 135; 98 -> 40; 99 -> 76; 100 -> 18; 101 -> 98; 102 -> 5; 103 -> 202
                104 -> 89; 105 -> 168; 106 -> 145; 107 -> 189; 108 -> 97; 109 -> 125; 110 -> 158; 111 -> 96
                112 -> 9; 113 -> 44; 114 -> 25; 115 -> 222; 116 -> 81; 117 -> 165; 118 -> 63; 119 -> 21
                120 -> 155; 121 -> 176; 122 -> 121; 123 -> 134; 124 -> 160; 125 -> 4; 126 -> 254; 127 -> 86
                128 -> 80; 129 -> 0; 130 -> 15; 131 -> 2; 132 -> 226; 133 -> 170; 134 -> 116; 135 -> 64
                136 -> 199; 137 -> 87; 138 -> 66; 139 -> 12; 140 -> 221; 141 -> 74; 142 -> 181; 143 -> 115
                144 -> 101; 145 -> 45; 146 -> 30; 147 -> 255; 148 -> 102; 149 -> 111; 150 -> 140; 151 -> 46
                152 -> 35; 153 -> 91; 154 -> 77; 155 -> 43; 156 -> 238; 157 -> 229; 158 -> 234; 159 -> 118
                160 -> 59; 161 -> 219; 162 -> 85; 163 -> 159; 164 -> 171; 165 -> 26; 166 -> 60; 167 -> 55
                168 -> 253; 169 -> 50; 170 -> 169; 171 -> 186; 172 -> 24; 173 -> 156; 174 -> 247; 175 -> 188
                176 -> 117; 177 -> 144; 178 -> 54; 179 -> 29; 180 -> 154; 181 -> 17; 182 -> 6; 183 -> 163
                184 -> 1; 185 -> 103; 186 -> 23; 187 -> 209; 188 -> 67; 189 -> 175; 190 -> 114; 191 -> 51
                192 -> 129; 193 -> 197; 194 -> 14; 195 -> 235; 196 -> 65; 197 -> 95; 198 -> 127; 199 -> 153
                200 -> 100; 201 -> 201; 202 -> 164; 203 -> 28; 204 -> 220; 205 -> 41; 206 -> 34; 207 -> 109
                208 -> 214; 209 -> 215; 210 -> 84; 211 -> 90; 212 -> 27; 213 -> 62; 214 -> 223; 215 -> 161
                216 -> 10; 217 -> 245; 218 -> 7; 219 -> 36; 220 -> 128; 221 -> 242; 222 -> 183; 223 -> 88
                224 -> 138; 225 -> 131; 226 -> 72; 227 -> 122; 228 -> 94; 229 -> 48; 230 -> 239; 231 -> 217
                232 -> 243; 233 -> 123; 234 -> 198; 235 -> 195; 236 -> 157; 237 -> 119; 238 -> 231; 239 -> 108
                240 -> 20; 241 -> 192; 242 -> 251; 243 -> 113; 244 -> 78; 245 -> 182; 246 -> 174; 247 -> 187
                248 -> 204; 249 -> 244; 250 -> 93; 251 -> 166; 252 -> 232; 253 -> 178; 254 -> 110
                else -> 203
            }
            val mixed = seed xor salt
            // Subtracts modulo 256. For example, a low byte of 10 with key 20 gives -10, which
            // becomes 246.
            var evenKey = (mixed and 0xff) - key
            if (evenKey < 0) evenKey += 256
            // Takes bits 8 to 15 of the mixed value, the second byte, as the odd-position base.
            var oddKey = ((mixed and 0xffff) ushr 8) - key
            if (oddKey < 0) oddKey += 256
            // Even and odd positions use separate running keys. After each character, its key is
            // rotated right by 3 bits within a byte and XORed with the decoded character. So each
            // output depends on every earlier character of the same parity; a key of 1 rotates to
            // 32 before the XOR.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val result = String(chars).intern()
            // Stores the interned result so later calls with the same index return it directly.
            decodedStrings[index] = result
            return result
        }
    }
}
