/*
 * Unchecked exception holding a date and a key split into short, int and char parts. It sets no
 * message, so getMessage returns null.
 */
package com.intellij.ide.info.remote;

import java.util.Date;

public class DateException extends RuntimeException {
    private final Date date;
    private final short keyHigh;
    private final int keyMiddle;
    private final char keyLow;

    public DateException(Date date, short keyHigh, int keyMiddle, char keyLow) {
        this.date = date;
        this.keyHigh = keyHigh;
        this.keyMiddle = keyMiddle;
        this.keyLow = keyLow;
    }
}
