// Stand-in for the host platform's Processor: handles a value; false stops the processing.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
