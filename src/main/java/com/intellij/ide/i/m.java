package com.intellij.ide.i;

// The counter that the licence and product records share.
public final class m {
    /**
     * Both i() and w() return this one field, and i(int) replaces it.
     */
    private static int counter;

    public static int i() {
        return counter;
    }

    public static int w() {
        return counter;
    }

    public static void i(int value) {
        counter = value;
    }
}
