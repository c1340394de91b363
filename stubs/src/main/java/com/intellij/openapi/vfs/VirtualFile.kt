// Stand-in for the host platform's VirtualFile: a file or folder of the local file system, by its path.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries

class VirtualFile(private val nioPath: Path) {
  val path: String get() = nioPath.toString()

  val name: String get() = nioPath.fileName?.toString() ?: path

  val isDirectory: Boolean get() = Files.isDirectory(nioPath)

  val parent: VirtualFile? get() = nioPath.parent?.let { VirtualFile(it) }

  val children: List<VirtualFile> get() = if (isDirectory) nioPath.listDirectoryEntries().map { VirtualFile(it) } else emptyList()

  fun toNioPath(): Path = nioPath

  /**
   * Files are equal by path here; the host keeps one instance per file.
   */
  override fun equals(other: Any?): Boolean = other is VirtualFile && other.nioPath == nioPath

  override fun hashCode(): Int = nioPath.hashCode()

  override fun toString(): String = path
}
