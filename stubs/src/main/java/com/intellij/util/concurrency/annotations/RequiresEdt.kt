// Stand-in for the host platform's RequiresEdt: marks a method that runs on the event dispatch thread (no check).
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt
