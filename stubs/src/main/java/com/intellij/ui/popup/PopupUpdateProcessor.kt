// Stand-in for the host platform's PopupUpdateProcessor: updates a shown popup (a type only here).
package com.intellij.ui.popup

abstract class PopupUpdateProcessor
