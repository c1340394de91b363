/*
 * Wraps one string, set once at construction.
 */
package com.intellij.ide.remote;

public class TextWrapper {
    private final String text;

    public TextWrapper(String text) {
        this.text = text;
    }
}
