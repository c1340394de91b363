// Stand-in for the host platform's StatusText: the text a component shows while it is empty.
package com.intellij.util.ui

open class StatusText {
  var text: String = ""
}
