package com.jetbrains.rd.ide.model

// Protocol model of a file, known to both sides by its URL.
data class RdFileId(val url: String)
