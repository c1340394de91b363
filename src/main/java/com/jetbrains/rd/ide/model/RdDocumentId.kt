package com.jetbrains.rd.ide.model

// Protocol model of a document, known to both sides by its id.
data class RdDocumentId(val id: Int)
