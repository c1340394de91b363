/*
 * Pairs a raw-typed Consumer with a Runnable, both of them fixed once at construction.
 */
package com.intellij.ide.codewithme.dialogs;

import java.util.function.Consumer;

final class ConsumerRunnable {
  private final Consumer consumer;
  private final Runnable runnable;

  ConsumerRunnable(Consumer consumer, Runnable runnable) {
    this.consumer = consumer;
    this.runnable = runnable;
  }
}
