// Stand-in for the host platform's lifetime coroutine helpers: background work on a lifetime's scope (cancelled
// when it ends), and a child coroutine on the Swing event thread.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Lifetime.launchNonUrgentBackground(block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.Default, block = block)

fun CoroutineScope.launchChildOnUi(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.EDT, block = block)
