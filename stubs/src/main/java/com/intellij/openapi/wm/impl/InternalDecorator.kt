// Stand-in for the host platform's InternalDecorator: the panel around a tool window's component.
package com.intellij.openapi.wm.impl

import java.awt.BorderLayout
import javax.swing.JPanel

abstract class InternalDecorator : JPanel(BorderLayout())
