/*
 * Contract for any type that exposes a readable string name.
 */
package com.intellij.platform.split.connection.polling

public interface Named {
  public val name: String
}
