// Stand-in for the host platform's Navigatable: something that can be navigated to (e.g. opened in an editor).
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean)
}
