package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.ActionTimestampModel
import java.util.UUID

// Protocol model of the timestamp of an action on a port-forwarding suggestion.
data class SuggestionTimestampModel(val suggestionId: UUID) : ActionTimestampModel()
