package com.jetbrains.rd.ide.model

// Protocol model of a patch: the changes sent to a client together.
class RdPatch
