package com.jetbrains.rd.ide.model

// Protocol model of a text editor a client shows, known to both sides by the id of its document.
data class TextControlId(val documentId: RdDocumentId)
