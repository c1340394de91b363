/*
 * Pairs a binding with an RdFileId; invoking it suspends while the binding expands by that file id
 * and returns the binding's integer result.
 */
package com.jetbrains.rdserver.projectView

import com.jetbrains.rd.ide.model.RdFileId

class BackendProjectViewPaneBindingExpandByRdFileIdAction(
  private val binding: BackendProjectViewPaneBinding,
  private val fileId: RdFileId,
) {
  suspend operator fun invoke(): Int {
    return binding.expandByIdSuspending(fileId)
  }
}
