package com.jetbrains.ide.model.uiautomation

// Protocol models of a control's border: an empty one takes the place of the default border.
abstract class BeBorder

class BeEmptyBorder : BeBorder()
