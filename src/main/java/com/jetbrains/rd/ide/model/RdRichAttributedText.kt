package com.jetbrains.rd.ide.model

// Protocol model of a text the frontend shows with its attributes (plain text here).
class RdRichAttributedText(val text: String)
