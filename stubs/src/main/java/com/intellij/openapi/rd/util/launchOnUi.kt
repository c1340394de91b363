// Stand-in for the host platform's lifetime coroutine helpers: launchOnUi runs a block on the Swing event thread
// in the lifetime's coroutine scope.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Lifetime.launchOnUi(action: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(Dispatchers.EDT, block = action)
