/*
 * Wraps a plain string as rich attributed text for the protocol model.
 */
package com.jetbrains.rdserver

import com.jetbrains.rd.ide.model.RdRichAttributedText

fun String.toRichAttributedText(): RdRichAttributedText = RdRichAttributedText(this)
