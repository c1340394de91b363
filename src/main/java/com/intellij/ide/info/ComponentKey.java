/*
 * Marker type with no members, used as the descriptor key of PluginInfoSource and InfoHolder.
 */
package com.intellij.ide.info;

public interface ComponentKey {
}
