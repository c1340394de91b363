// Stand-in for the host platform's EditorKind: where an editor is used.
package com.intellij.openapi.editor

enum class EditorKind { DIFF }
