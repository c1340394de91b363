/*
 * Marker interface with no members.
 */
package com.intellij.ide.remote;

public interface ArchiveEntry {
}
