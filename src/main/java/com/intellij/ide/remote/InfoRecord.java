/*
 * Holds six texts, a long number, an int count and a key split into short, int and char parts, all
 * set once by the constructor.
 */
package com.intellij.ide.remote;

public class InfoRecord {
    private final String text;
    private final long number;
    private final short keyHigh;
    private final int keyMiddle;
    private final String secondText;
    private final String thirdText;
    private final int count;
    private final String fourthText;
    private final String fifthText;
    private final char keyLow;
    private final String sixthText;

    /**
     * Every argument is positional and most share a type. The six Strings sit among the other
     * values: keyHigh and keyMiddle are third and fourth, count is seventh and keyLow is tenth.
     * Swapping two Strings, or the number and the count's neighbours, still compiles.
     */
    public InfoRecord(String text, long number, short keyHigh, int keyMiddle, String secondText, String thirdText,
                      int count, String fourthText, String fifthText, char keyLow, String sixthText) {
        this.text = text;
        this.number = number;
        this.keyHigh = keyHigh;
        this.keyMiddle = keyMiddle;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.count = count;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.keyLow = keyLow;
        this.sixthText = sixthText;
    }
}
