/*
 * A PageCache holding, set once, a ComponentKey descriptor, a key split into short, int and char
 * parts, two dates and three strings.
 */
package com.intellij.ide.remote;

import com.intellij.ide.info.ComponentKey;

import java.util.Date;

public class InfoHolder implements PageCache {
    private final ComponentKey descriptor;
    private final short keyHigh;
    private final int keyMiddle;
    private final Date date;
    private final char keyLow;
    private final Date secondDate;
    private final String name;
    private final String info;
    private final String secondInfo;

    /**
     * The argument groups are mixed: keyLow sits between the two dates, and the three strings come
     * last. Callers must follow this exact order, since neighbouring parameters of the same type
     * can be swapped without a compile error.
     */
    public InfoHolder(ComponentKey descriptor, short keyHigh, int keyMiddle, Date date, char keyLow, Date secondDate,
                      String name, String info, String secondInfo) {
        this.descriptor = descriptor;
        this.keyHigh = keyHigh;
        this.keyMiddle = keyMiddle;
        this.date = date;
        this.keyLow = keyLow;
        this.secondDate = secondDate;
        this.name = name;
        this.info = info;
        this.secondInfo = secondInfo;
    }
}
