package com.jetbrains.codeWithMe.model

// Protocol model of a participant of a connection: the user's display name.
class ParticipantInfo(val name: String)
