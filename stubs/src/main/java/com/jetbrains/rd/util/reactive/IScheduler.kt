// Stand-in for the rd framework's IScheduler: runs queued actions.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}
