// Stand-in for the host platform's non-blocking read actions: the computation runs on the given executor (there is
// no write lock to wait for here), unless it has expired; its result is then handed to the Swing event thread.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.BooleanSupplier
import java.util.function.Consumer
import javax.swing.SwingUtilities

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T> internal constructor(private val task: Callable<T>) {
  private val expireConditions = ArrayList<BooleanSupplier>()
  private var uiThreadAction: Consumer<in T>? = null

  fun expireWhen(expireCondition: BooleanSupplier): NonBlockingReadAction<T> = apply { expireConditions += expireCondition }

  /**
   * The project is ignored; the platform waits until its documents are committed.
   */
  fun withDocumentsCommitted(project: Project): NonBlockingReadAction<T> = this

  /**
   * The modality is ignored here.
   */
  fun finishOnUiThread(modality: ModalityState, uiThreadAction: Consumer<in T>): NonBlockingReadAction<T> =
    apply { this.uiThreadAction = uiThreadAction }

  fun submit(executor: Executor): CompletableFuture<T> {
    val future = CompletableFuture<T>()
    executor.execute {
      if (isExpired()) future.cancel(false)
      else runCatching { task.call() }.fold({ finish(future, it) }, { future.completeExceptionally(it) })
    }
    return future
  }

  private fun finish(future: CompletableFuture<T>, value: T) {
    val action = uiThreadAction
    if (action == null) {
      future.complete(value)
      return
    }
    SwingUtilities.invokeLater {
      if (isExpired()) {
        future.cancel(false)
      }
      else {
        action.accept(value)
        future.complete(value)
      }
    }
  }

  private fun isExpired(): Boolean = expireConditions.any { it.asBoolean }
}
