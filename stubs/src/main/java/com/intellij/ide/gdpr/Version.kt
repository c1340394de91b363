// Stand-in for the host platform's version of a consent or agreement document ("major.minor").
package com.intellij.ide.gdpr

data class Version(val major: Int, val minor: Int) {
  override fun toString(): String = "$major.$minor"
}
