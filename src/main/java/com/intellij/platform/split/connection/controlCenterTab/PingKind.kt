/*
 * Ping kinds, direct or UI; description is the constant's own name.
 */
package com.intellij.platform.split.connection.controlCenterTab

enum class PingKind {
  DIRECT,
  UI;

  val description: String get() = name
}
