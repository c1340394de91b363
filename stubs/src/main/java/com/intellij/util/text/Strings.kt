// Stand-in for the host platform's string helpers: a blank (or, with nullizeSpaces, whitespace-only) text is null.
package com.intellij.util.text

fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
