/*
 * Holds a static int array; getFlags returns the array itself, so all callers share it.
 */
package com.intellij.ide.info;

public final class InfoFactory {
    private static int[] flags;

    public static int[] getFlags() {
        return flags;
    }
}
