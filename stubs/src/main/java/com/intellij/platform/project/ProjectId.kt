// Stand-in for the host platform's ProjectId: a project's id, its base path here.
package com.intellij.platform.project

import com.intellij.openapi.project.Project

data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = ProjectId(basePath)
