// Stand-in for the host platform's empty-text support: the text a component shows while it has nothing else.
package com.intellij.util.ui

open class StatusText {
  var text: String = ""
}

interface ComponentWithEmptyText {
  val emptyText: StatusText
}
