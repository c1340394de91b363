package com.intellij.ide.info;

import com.intellij.ide.remote.InfoRecord;
import com.intellij.ide.remote.PageCache;
import com.intellij.info.Marker;

import java.util.Date;

// The facts of one plugin.
public interface PluginInfoSource {
    boolean readFlag(short n, int n2, char c);

    boolean isTrusted(short n, int n2, char c);

    Marker.RemoteItem createDescriptor(long key, String name);

    InfoRecord createRecord(String text, long number, String secondText, long key, String thirdText, int count,
                            String fourthText, String fifthText, String sixthText);

    Validator getFilter();

    PageCache getCache(long key);

    int getIntField(long key);

    ComponentKey getDescriptor(long key);

    Date getDate(short n, int n2, char c);
}
