// Stand-in for the host platform's BeControlsAccessibleJPanel: a panel that shows backend-described controls.
package com.jetbrains.rd.ui.bindable.views.utils

import javax.swing.JPanel

open class BeControlsAccessibleJPanel : JPanel()
