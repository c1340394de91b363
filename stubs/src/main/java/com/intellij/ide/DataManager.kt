// Stand-in for the host platform's DataManager (called members only): a component offers no data here.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

class DataManager {
  fun getDataContext(component: Component?): DataContext = DataContext { null }

  companion object {
    @JvmStatic
    fun getInstance(): DataManager = DataManager()
  }
}
