// Stand-in for the host platform's EdtExecutorService: runs tasks on the Swing event thread.
package com.intellij.util.concurrency

import java.util.concurrent.Executor
import javax.swing.SwingUtilities

object EdtExecutorService {
  @JvmStatic
  fun getInstance(): Executor = Executor { SwingUtilities.invokeLater(it) }
}
