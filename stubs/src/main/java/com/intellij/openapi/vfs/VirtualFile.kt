// Stand-in for the host platform's VirtualFile: a file of the project (type only).
package com.intellij.openapi.vfs

abstract class VirtualFile
