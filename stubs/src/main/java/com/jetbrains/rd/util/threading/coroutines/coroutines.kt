// Stand-in for the rd framework's coroutine helpers: a coroutine launched on a lifetime is cancelled when the
// lifetime ends; nextValue waits for the first value a source gives that meets the condition.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(context, block = block)

suspend fun <T> ISource<T>.nextValue(lifetime: Lifetime = Lifetime.Eternal, condition: (T) -> Boolean = { true }): T {
  val adviseLifetime = lifetime.createNested()
  try {
    return suspendCancellableCoroutine { continuation ->
      advise(adviseLifetime) {
        if (condition(it) && continuation.isActive) {
          adviseLifetime.terminate()
          continuation.resume(it)
        }
      }
    }
  }
  finally {
    adviseLifetime.terminate()
  }
}
