/*
 * Holds one string, set once at construction.
 */
package com.intellij.ide.remote;

public class StringArgument {
    private final String text;

    public StringArgument(String text) {
        this.text = text;
    }
}
