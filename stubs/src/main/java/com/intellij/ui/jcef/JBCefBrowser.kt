// Stand-in for the host platform's JBCefBrowser: a web view, shown in its panel (types and members only).
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  class MyPanel : JPanel()
}
