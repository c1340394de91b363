// Stand-in for the host platform's project lifetime: a project is never closed here, so its lifetime never ends.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

val Project.lifetime: Lifetime get() = Lifetime.Eternal
