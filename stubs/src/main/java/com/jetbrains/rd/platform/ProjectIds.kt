// Stand-in for the host platform's project look-up by id (called members only): no project is found here.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.platform.project.ProjectId

fun ProjectId.toProject(): Project? = null
