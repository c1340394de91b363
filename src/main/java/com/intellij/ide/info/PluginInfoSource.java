/*
 * Answers yes-or-no and date questions about a plugin by a key split into short, int and char
 * parts. It builds remote descriptors, InfoRecords, page caches, an int value and component keys
 * by a long key. getFilter supplies the Validator that decides which candidates are accepted.
 */
package com.intellij.ide.info;

import com.intellij.ide.remote.InfoRecord;
import com.intellij.ide.remote.PageCache;
import com.intellij.info.Marker;

import java.util.Date;

// The facts of one plugin.
public interface PluginInfoSource {
    boolean readFlag(short keyHigh, int keyMiddle, char keyLow);

    boolean isTrusted(short keyHigh, int keyMiddle, char keyLow);

    Marker.RemoteItem createDescriptor(long key, String name);

    InfoRecord createRecord(String text, long number, String secondText, long key, String thirdText, int count,
                            String fourthText, String fifthText, String sixthText);

    Validator getFilter();

    PageCache getCache(long key);

    int getIntField(long key);

    ComponentKey getDescriptor(long key);

    Date getDate(short keyHigh, int keyMiddle, char keyLow);
}
