// Stand-in for the rd platform's constants: characters not allowed in a user's display name (control characters).
package com.jetbrains.rd.platform

object RdConstants {
  val notAllowedNameCharactersRegex: Regex = Regex("\\p{Cntrl}")
}
