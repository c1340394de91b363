package com.jetbrains.ide.model.uiautomation

// Protocol model of a control that the backend describes and the frontend shows.
open class BeControl
