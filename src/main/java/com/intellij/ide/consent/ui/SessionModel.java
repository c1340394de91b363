/*
 * A session model that can be stopped. Implementations shut down by key, take a general listener
 * or a ConsentStatus consumer, and load the SupportService list asynchronously as a
 * CompletableFuture.
 */
package com.intellij.ide.consent.ui;

import com.jetbrains.support.service.SupportService;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public interface SessionModel extends Stoppable {
  void shutdown(long key);

  void addListener(short keyHigh, Object listener, int keyMiddle, char keyLow);

  void addStatusListener(Consumer<ConsentStatus> listener, long key);

  CompletableFuture<List<SupportService>> loadServices(long key);
}
