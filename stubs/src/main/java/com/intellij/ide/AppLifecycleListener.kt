// Stand-in for the host platform's AppLifecycleListener: the topic of the application's life-cycle events.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  companion object {
    @JvmField
    val TOPIC: Topic<AppLifecycleListener> = Topic("application life-cycle", AppLifecycleListener::class.java)
  }
}
