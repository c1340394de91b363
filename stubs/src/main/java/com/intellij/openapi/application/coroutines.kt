// Stand-in for the host platform's coroutine helpers: Dispatchers.EDT runs on the Swing event thread; a modality
// state travels in the coroutine context.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Swing

class ModalityState private constructor() : AbstractCoroutineContextElement(ModalityState) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val ANY = ModalityState()

    @JvmStatic
    fun any(): ModalityState = ANY

    /**
     * This is the same object as any() here; the platform keeps them distinct.
     */
    @JvmStatic
    fun nonModal(): ModalityState = ANY

    @JvmStatic
    fun current(): ModalityState = ANY
  }

  /** No modal dialogs are open here, so every modality is accepted. */
  fun accepts(requestedModality: ModalityState): Boolean = true
}

fun ModalityState.asContextElement(): CoroutineContext = this
