// Stand-in for the host platform's constrained read actions: the computation runs at once, as there is no write lock
// to wait for here and documents are always committed.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint {
  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint()
  }
}

/**
 * The constraints are ignored; the platform runs the action under a read lock.
 */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()
