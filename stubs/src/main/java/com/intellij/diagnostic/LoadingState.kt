// Stand-in for the host platform's LoadingState: the stages of the application's start; the stand-in application
// is ready once created.
package com.intellij.diagnostic

enum class LoadingState {
  APP_READY;

  fun isOccurred(): Boolean = true
}
