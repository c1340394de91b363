// Stand-in for the host platform's ProjectActivity: run for each opened project (postStartupActivity).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
