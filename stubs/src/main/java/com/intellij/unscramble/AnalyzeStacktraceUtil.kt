// Stand-in for the host platform's stack-trace analysis: the filters registered for stack traces
// (analyzeStacktraceFilter in plugin.xml).
package com.intellij.unscramble

import com.intellij.execution.filters.Filter
import com.intellij.openapi.extensions.ProjectExtensionPointName

object AnalyzeStacktraceUtil {
  @JvmField
  val EP_NAME: ProjectExtensionPointName<Filter> = ProjectExtensionPointName("com.intellij.analyzeStacktraceFilter")
}
