package com.jetbrains.ide.model.uiautomation

// Protocol model of a link the frontend shows.
class BeLink : BeControl()
