package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback
import java.util.concurrent.CancellationException

// A web view of the backend shown on a frontend.
class BackendCefBrowser

// The callback of one query: the answer a handler gives, or the cancellation, completes its await().
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  /**
   * A deferred completes only once, so any success, failure or cancel after the first is ignored.
   */
  private val response = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String?) {
    this.response.complete(RdCefQuerySuccess(response))
  }

  override fun failure(errorCode: Int, errorMessage: String?) {
    response.complete(RdCefQueryFailure(errorCode, errorMessage))
  }

  fun cancel(message: String) {
    // await() rethrows this as a CancellationException, so coroutine code treats it as a
    // cancellation.
    response.completeExceptionally(OurCancellationException(message))
  }

  suspend fun await(): RdCefQueryResponse = response.await()
}

class OurCancellationException(message: String) : CancellationException(message)

fun RdCefFrame.fromModel(): CefFrame = throw UnsupportedOperationException()
