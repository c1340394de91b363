/*
 * An immutable pair of a name string and a value string.
 */
package com.intellij.ide.codewithme.dialogs;

final class NameValuePair {
  private final String name;
  private final String value;

  NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
