// Stand-in for the host platform's JBSplitter: a panel split in two.
package com.intellij.ui;

import javax.swing.JPanel;

public class JBSplitter extends JPanel {
}
