// Stand-in for the host platform's Computable: computes a value.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
