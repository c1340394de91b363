/*
 * A Marker.RemoteItem holding two names, two dates and a key split into short, int and char parts,
 * all set once.
 */
package com.intellij.ide.info.remote;

import com.intellij.info.Marker;

import java.util.Date;

public class RemoteDescriptor implements Marker.RemoteItem {
    private final String name;
    private final short keyHigh;
    private final int keyMiddle;
    private final String descriptorName;
    private final Date date;
    private final Date secondDate;
    private final char keyLow;

    /**
     * The key parts are not passed together: keyHigh and keyMiddle come second and third, and
     * keyLow comes last, after both dates.
     */
    public RemoteDescriptor(String name, short keyHigh, int keyMiddle, String descriptorName, Date date,
                            Date secondDate, char keyLow) {
        this.name = name;
        this.keyHigh = keyHigh;
        this.keyMiddle = keyMiddle;
        this.descriptorName = descriptorName;
        this.date = date;
        this.secondDate = secondDate;
        this.keyLow = keyLow;
    }
}
