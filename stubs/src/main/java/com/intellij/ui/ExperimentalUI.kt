// Stand-in for the host platform's UI switches: whether the new UI is on (the system property new.ui, or a
// one-session override), and the icon manager's activation.
package com.intellij.ui

object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = NewUiValue.value
}

object NewUiValue {
  @Volatile
  var value: Boolean = System.getProperty("new.ui", "true").toBoolean()
    private set

  @JvmStatic
  fun overrideNewUiForOneRemDevSession(newValue: Boolean) {
    value = newValue
  }

  @JvmStatic
  fun startUi() {
  }
}

object IconManager {
  @Volatile
  var isActivated: Boolean = false
    private set

  @JvmStatic
  fun activate(plugin: Any?) {
    isActivated = true
  }
}
