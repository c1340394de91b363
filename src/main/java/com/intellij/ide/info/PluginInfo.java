/*
 * Collects facts about one plugin descriptor when constructed: a component key, a build date and
 * its US-locale text, a bundled flag, whether PluginManagerCore counts the vendor as JetBrains, an
 * integer flag value and an InfoHolder cache. It exposes them and a type-based Validator through
 * the PluginInfoSource methods. Most calls on the descriptor and most reads of this object's own
 * fields go through ReflectLookup, which resolves a Method or Field from a fixed id plus the
 * caller's long key, and builds argument arrays from keys derived by XORing that key with
 * constants. String constants are unmasked once in the static initializer and decoded per slot on
 * first use by decodeString. InfoFactory.getFlags() is read in both the constructor and the
 * filter, and a non-null result sends both down shorter paths. Failures are rethrown unwrapped,
 * except in createDescriptor and the fallback flag lookup, which swallow them.
 */
package com.intellij.ide.info;

import com.intellij.ide.info.ComponentKey;
import com.intellij.ide.info.PluginInfoSource;
import com.intellij.ide.info.Validator;
import com.intellij.ide.remote.ArchiveEntry;
import com.intellij.ide.info.remote.DateException;
import com.intellij.ide.remote.EmptyEntry;
import com.intellij.ide.remote.FileEntry;
import com.intellij.ide.remote.IllegalInfoException;
import com.intellij.ide.remote.InfoHolder;
import com.intellij.ide.remote.InfoRecord;
import com.intellij.ide.remote.PageCache;
import com.intellij.ide.info.remote.RemoteDescriptor;
import com.intellij.ide.remote.StringArgument;
import com.intellij.ide.remote.TextWrapper;
import com.intellij.ide.remote.UnsupportedOperation;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.info.Marker;
import com.jetbrains.codeWithMe.model.ReflectLookup;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every field is final and set once in the constructor, and the public methods read state but
 * never change it.
 */
public final class PluginInfo implements PluginInfoSource {

    /**
     * Result of a static reflective call that combines two values read from the plugin descriptor.
     */
    private final ComponentKey descriptor;
    /**
     * When InfoFactory.getFlags() returns null this is never null, because a missing descriptor
     * date is replaced by the current time; otherwise it holds the descriptor's date as returned,
     * which may be null.
     */
    private final Date buildDate;
    /**
     * Zero whenever InfoFactory.getFlags() is non-null at construction; otherwise the descriptor's
     * declared value, or the fallback lookup's result when that value is zero and the lookup
     * succeeds.
     */
    private final int flags;
    /**
     * An InfoHolder built as the constructor's last step, from field values that have already been
     * assigned by then.
     */
    private final PageCache cache;
    /**
     * Formatted from the raw descriptor date, not from buildDate, so it is the empty string when
     * the descriptor had no date even though buildDate then holds the current time.
     */
    private final String formattedDate;
    /**
     * Copied from the descriptor's Boolean result.
     */
    private final boolean bundled;
    /**
     * Set from the vendor string the descriptor returns.
     */
    private final boolean developedByJetBrains;
    /**
     * Filled by the static initializer with 14 slots; decodeString reads one slot per call and
     * never writes to it.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache that runs parallel to encodedStrings: a slot stays null until
     * decodeString first decodes it, then holds the interned result.
     */
    private static final String[] decodedStrings;

    // Splits the encoded constant data into chunks and unmasks each chunk.
    static {
        // Sized to match decodedStrings; count is the next free slot and grows by one for each
        // chunk.
        String[] strings = new String[14];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk length comes from this initial value; each later length is read from the
        // character just after the previous chunk, so the data carries its own chunk boundaries.
        char chunkLength = '\b';
        // Starts at -1 because the loop increments before reading; in later rounds the same
        // increment steps past the length character.
        int position = -1;
        // Per-part key that is XORed into every mask; the second part switches it to another
        // value.
        int chunkKey = 9;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats with period 7 along the chunk, so characters 0 and 7 share a
                // mask whatever the chunk length is.
                switch (index % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 31; break;
                    case 2: mask = 90; break;
                    case 3: mask = 90; break;
                    case 4: mask = 56; break;
                    case 5: mask = 82; break;
                    default: mask = 50; break;
                }
                // Each character is XORed with chunkKey ^ mask; XOR is its own inverse, so
                // applying the same pair again restores the input.
                chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal constants share one String instance.
            strings[count++] = new String(chars).intern();
            // When data remains, the character at the new position is the next chunk's length;
            // otherwise the current part is finished.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Two parts are processed: the first pass sets lastPart and restarts with fresh data,
            // length and key, and the second pass ends the loop.
            if (lastPart) {
                break;
            }
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0015';
            position = -1;
            chunkKey = 41;
        }
        encodedStrings = strings;
        // Starts all null with the same 14 slots, so decodeString can index both arrays with one
        // slot number.
        decodedStrings = new String[14];
    }

    /**
     * Each derived key below is key XORed with its own constant and feeds ReflectLookup.args for
     * one call, while the raw key goes with every method or field id. Fields are assigned in a
     * fixed order, and later steps read earlier ones back from this object.
     */
    public PluginInfo(@NotNull PluginSource ideaPluginDescriptor, @Nullable String name, @NotNull long key, @NotNull File directory) {
        try {
            long firstPartKey = key ^ 0x566cd214d4b0L;
            long secondPartKey = key ^ 0x2b8ead978fa8L;
            long descriptorKey = key ^ 0x77e2de7a1740L;
            long dateKey = key ^ 0x417bac2ff001L;
            long bundledKey = key ^ 0x1721964b2d1dL;
            long vendorKey = key ^ 0x15c27611949bL;
            long flagsKey = key ^ 0x7b1dc6d734afL;
            long fallbackFlagsKey = key ^ 0x6b5b4a209c34L;
            long fileNameKey = key ^ 0xf77982c76b8L;
            long cacheKey = key ^ 0x376da3e69534L;
            // Splits cacheKey into the short, int and char parts InfoHolder takes: bits 63..48,
            // 47..16 and 15..0. For example 0x0001000000020003 gives high 1, middle 2 and low 3.
            int cacheKeyHigh = (int) (cacheKey >>> 48);
            int cacheKeyMiddle = (int) (cacheKey << 16 >>> 32);
            int cacheKeyLow = (int) (cacheKey << 48 >>> 48);
            // A non-null result changes two steps below: buildDate is kept as returned with no
            // current-time default, and flags stays zero without consulting the descriptor's
            // value.
            int[] flowFlags = InfoFactory.getFlags();

            // Members are resolved reflectively from encoded ids.
            Object[] firstPartArgs = ReflectLookup.args(firstPartKey);
            Method firstPartMethod = ReflectLookup.method(-485938377863799142L, key);
            Object firstPart;
            try {
                // Unwrapping InvocationTargetException lets the descriptor's own exception reach
                // the outer catch instead of the reflection wrapper; each invoke in the class
                // repeats this pattern.
                firstPart = firstPartMethod.invoke(ideaPluginDescriptor, firstPartArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] secondPartArgs = ReflectLookup.args(secondPartKey);
            Method secondPartMethod = ReflectLookup.method(-227166891376714859L, key);
            Object secondPart;
            try {
                secondPart = secondPartMethod.invoke(ideaPluginDescriptor, secondPartArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] descriptorArgs = ReflectLookup.args(descriptorKey, firstPart, secondPart);
            Method descriptorMethod = ReflectLookup.method(-418141203364099126L, key);
            ComponentKey componentKey;
            try {
                // Invoked with a null receiver, so the resolved method must be static; it combines
                // the two values read above into the ComponentKey.
                componentKey = (ComponentKey) descriptorMethod.invoke(null, descriptorArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            descriptor = componentKey;

            Object[] dateArgs = ReflectLookup.args(dateKey);
            Method dateMethod = ReflectLookup.method(-227249162945406186L, key);
            Date date;
            try {
                date = (Date) dateMethod.invoke(ideaPluginDescriptor, dateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Date effectiveDate = date;
            if (flowFlags == null) {
                // effectiveDate equals date here, so this keeps a non-null date and substitutes
                // the current time for a null one.
                effectiveDate = effectiveDate != null ? date : new Date();
            }
            this.buildDate = effectiveDate;
            // Locale.US fixes month and day names regardless of the default locale; the pattern
            // comes from decodeString and is applied to the raw date, not to buildDate.
            this.formattedDate = date != null
                    ? new SimpleDateFormat(decodeString(-110360940 - -29730, 110360940 - 22348, (int) key), Locale.US)
                    .format(date) : "";

            Object[] bundledArgs = ReflectLookup.args(bundledKey);
            Method bundledMethod = ReflectLookup.method(-486305913924212796L, key);
            boolean bundledValue;
            try {
                // The Boolean result is unboxed, so a null return throws NullPointerException,
                // which the outer catch rethrows.
                bundledValue = (Boolean) bundledMethod.invoke(ideaPluginDescriptor, bundledArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.bundled = bundledValue;

            Object[] vendorArgs = ReflectLookup.args(vendorKey);
            Method vendorMethod = ReflectLookup.method(-234156120428420259L, key);
            String vendor;
            try {
                vendor = (String) vendorMethod.invoke(ideaPluginDescriptor, vendorArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The vendor string from the descriptor decides this flag through PluginManagerCore.
            this.developedByJetBrains = PluginManagerCore.isDevelopedByJetBrains(vendor);

            Object[] flagsArgs = ReflectLookup.args(flagsKey);
            Method flagsMethod = ReflectLookup.method(-227058548802360934L, key);
            int declaredFlags;
            try {
                // The Integer result is unboxed, so a null return throws NullPointerException here
                // as well.
                declaredFlags = (Integer) flagsMethod.invoke(ideaPluginDescriptor, flagsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Starting at zero means a non-null flowFlags leaves flags at zero.
            int flagsValue = 0;
            if (flowFlags == null) {
                if (declaredFlags == 0) {
                    // A failed lookup leaves the flags at zero.
                    try {
                        // Reads a field of this object reflectively; fields assigned above already
                        // hold their values at this point, while one not yet assigned would still
                        // read as null, zero or false.
                        Object[] fallbackArgs = ReflectLookup.args(fallbackFlagsKey,
                                ReflectLookup.field(-227106195048550650L, key).get(this));
                        Method fallbackMethod = ReflectLookup.method(-481027880904065066L, key);
                        try {
                            // Static call, since the receiver is null; its Integer result replaces
                            // the zero declared value.
                            declaredFlags = (Integer) fallbackMethod.invoke(null, fallbackArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable ignored) {
                    }
                }
                flagsValue = declaredFlags;
            }
            this.flags = flagsValue;

            // Reads a field of this object while it is being constructed and calls a
            // String-returning method on that value to get the file name.
            Object currentDescriptor = ReflectLookup.field(-227333026639588770L, key).get(this);
            Object[] fileNameArgs = ReflectLookup.args(fileNameKey);
            Method fileNameMethod = ReflectLookup.method(-459702110719202472L, key);
            String fileName;
            try {
                fileName = (String) fileNameMethod.invoke(currentDescriptor, fileNameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The absolute path joins the directory with a decoded prefix, the file name and a
            // decoded suffix; a null fileName would appear as the text null because string
            // concatenation converts it.
            String info = new File(directory,
                    decodeString(-110360940 - -29731, -110360940 - -28700, (int) key) + fileName
                    + decodeString(-110360940 - -29728, -110360940 - -15908, (int) key)).getAbsolutePath();
            // The same path is passed for both of the last two arguments, and the same Date field
            // is read twice for the two Date parameters.
            this.cache = new InfoHolder((ComponentKey) ReflectLookup.field(-227333026639588770L, key).get(this),
                    (short) cacheKeyHigh, cacheKeyMiddle,
                    (Date) ReflectLookup.field(-227106195048550650L, key).get(this), (char) cacheKeyLow,
                    (Date) ReflectLookup.field(-227106195048550650L, key).get(this), name, info, info);
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves the constructor unchanged through
            // rethrow, so callers see the original exception type rather than a wrapper.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean readFlag(short n, int n2, char c) {
        try {
            // getBoolean reads the resolved field as a primitive boolean on this instance.
            return ReflectLookup.field(-2665978349383468474L, (long) n << 48 | (long) n2 << 32 >>> 16 | (long) c << 48 >>> 48)
                    .getBoolean(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isTrusted(short n, int n2, char c) {
        try {
            return ReflectLookup.field(894381526015821231L, (long) n << 48 | (long) n2 << 32 >>> 16 | (long) c << 48 >>> 48)
                    .getBoolean(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Marker.RemoteItem createDescriptor(long key, String name) {
        long nameKey = key ^ 0x5f6b35233936L;
        long itemKey = key ^ 0x78470ecd817cL;
        // Same three-part split as in the constructor, feeding the RemoteDescriptor constructor's
        // short, int and char parameters.
        int itemKeyHigh = (int) (itemKey >>> 48);
        int itemKeyMiddle = (int) (itemKey << 16 >>> 32);
        int itemKeyLow = (int) (itemKey << 48 >>> 48);
        try {
            Object currentDescriptor = ReflectLookup.field(-5524217113756983856L, key).get(this);
            Object[] nameArgs = ReflectLookup.args(nameKey);
            Method nameMethod = ReflectLookup.method(-5327583257639066410L, key);
            String descriptorName;
            try {
                descriptorName = (String) nameMethod.invoke(currentDescriptor, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The same Date field is read twice for the two Date parameters.
            return new RemoteDescriptor(name, (short) itemKeyHigh, itemKeyMiddle, descriptorName,
                    (Date) ReflectLookup.field(-5523814464725950328L, key).get(this),
                    (Date) ReflectLookup.field(-5523814464725950328L, key).get(this), (char) itemKeyLow);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public InfoRecord createRecord(String text, long number, String secondText, long key, String thirdText,
                                   int count, String fourthText, String fifthText, String sixthText) {
        long recordKey = key ^ 0x7f6c5fd73484L;
        return new InfoRecord(text, number, (short) (int) (recordKey >>> 48), (int) (recordKey << 16 >>> 32),
                secondText, thirdText, count, fourthText, fifthText, (char) (int) (recordKey << 48 >>> 48), sixthText);
    }

    @Override
    public Validator getFilter() {
        return candidate -> {
            try {
                // The lambda uses its own fixed key rather than one from the caller, so every
                // derived key below has the same value on each call.
                long key = 126363467420759L;
                long checkKey = key ^ 0x572fa93275bL;
                long entriesKey = key ^ 0x60a66dda7fa9L;
                long nameKey = key ^ 0x1b9ad7291a05L;
                long matchKey = key ^ 0x106b64252357L;
                long dateKey = key ^ 0x409ac87390f8L;
                long errorKey = key ^ 0x64734057d80cL;
                int errorKeyHigh = (int) (errorKey >>> 48);
                int errorKeyMiddle = (int) (errorKey << 16 >>> 32);
                int errorKeyLow = (int) (errorKey << 48 >>> 48);
                long recordCheckKey = key ^ 0x4ade0108d976L;
                long recordTextKey = key ^ 0x4d8139cacccaL;
                int recordTextKeyHigh = (int) (recordTextKey >>> 48);
                int recordTextKeyMiddle = (int) (recordTextKey << 16 >>> 32);
                int recordTextKeyLow = (int) (recordTextKey << 48 >>> 48);
                long wrappedTextKey = key ^ 0x2833a3dc1af9L;
                long descriptorKey = key ^ 0x7d840ae85403L;
                long expectedKey = key ^ 0x1bf49db12cbfL;
                int expectedKeyHigh = (int) (expectedKey >>> 48);
                int expectedKeyMiddle = (int) (expectedKey << 16 >>> 32);
                int expectedKeyLow = (int) (expectedKey << 48 >>> 48);
                // Read on every call, so the path taken can change from one call to the next.
                int[] flowFlags = InfoFactory.getFlags();

                // matches is reused: it first holds the ArchiveEntry test, then the FileEntry
                // test, then the InfoRecord test, and each later test runs only when the earlier
                // type did not apply.
                boolean matches = candidate instanceof ArchiveEntry;
                if (flowFlags == null) {
                    if (matches) {
                        Object[] checkArgs = ReflectLookup.args(checkKey);
                        Method checkMethod = ReflectLookup.method(-7697688395900753214L, key);
                        boolean checked;
                        try {
                            checked = (Boolean) checkMethod.invoke(candidate, checkArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (flowFlags != null) {
                            return checked;
                        }
                        // A failed check returns true; a passing one ends in UnsupportedOperation.
                        if (!checked) {
                            return true;
                        }
                        throw new UnsupportedOperation();
                    }
                    matches = candidate instanceof FileEntry;
                }

                if (flowFlags == null) {
                    if (matches) {
                        // The cast holds because matches was just set from the FileEntry
                        // instanceof test.
                        FileEntry entry = (FileEntry) candidate;
                        Object[] entriesArgs = ReflectLookup.args(entriesKey);
                        Method entriesMethod = ReflectLookup.method(-7697460752712350197L, key);
                        Object entries;
                        try {
                            entries = entriesMethod.invoke(entry, entriesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Reads a field of this instance and asks it for its name, which is then
                        // matched against the entries.
                        Object currentDescriptor = ReflectLookup.field(-8041936637989765405L, key).get(this);
                        Object[] nameArgs = ReflectLookup.args(nameKey);
                        Method nameMethod = ReflectLookup.method(-7700069385103161371L, key);
                        String descriptorName;
                        try {
                            descriptorName = (String) nameMethod.invoke(currentDescriptor, nameArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The name is wrapped in StringArgument and passed with matchKey to a
                        // method on the entries object; only Boolean.TRUE counts as a match, so
                        // null or any other result counts as no match.
                        Object[] matchArgs = ReflectLookup.args(new StringArgument(descriptorName), matchKey);
                        Method matchMethod = ReflectLookup.method(-7697252955234700881L, key);
                        Object matched;
                        try {
                            matched = matchMethod.invoke(entries, matchArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        boolean accepted = Boolean.TRUE.equals(matched);
                        if (flowFlags == null) {
                            if (!accepted) {
                                // A FileEntry whose entries do not match the descriptor name is
                                // refused with IllegalInfoException carrying a decoded message.
                                throw new IllegalInfoException(decodeString(-1234679400 - -(char) -13200, -1234679400 - -(char) -18402, (int) key));
                            }
                            Object[] checkArgs = ReflectLookup.args(checkKey);
                            Method checkMethod = ReflectLookup.method(-7697688395900753214L, key);
                            try {
                                accepted = (Boolean) checkMethod.invoke(candidate, checkArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                        if (flowFlags != null) {
                            return accepted;
                        }
                        // Returns true when the second check fails; the rest of the branch runs
                        // only after it passes.
                        if (!accepted) {
                            return true;
                        }

                        Object[] otherEntriesArgs = ReflectLookup.args(entriesKey);
                        Method otherEntriesMethod = ReflectLookup.method(-7697460752712350197L, key);
                        Object otherEntries;
                        try {
                            otherEntries = otherEntriesMethod.invoke(entry, otherEntriesArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // Queries the entries again, this time with an EmptyEntry instead of the
                        // name; a TRUE result throws UnsupportedOperation.
                        Object[] emptyMatchArgs = ReflectLookup.args(new EmptyEntry(), matchKey);
                        Method emptyMatchMethod = ReflectLookup.method(-7697252955234700881L, key);
                        Object emptyMatched;
                        try {
                            emptyMatched = emptyMatchMethod.invoke(otherEntries, emptyMatchArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (Boolean.TRUE.equals(emptyMatched)) {
                            throw new UnsupportedOperation();
                        }
                        // Every path that reaches here throws, so the FileEntry branch never
                        // returns false; the candidate's date is wrapped in DateException together
                        // with the split error key.
                        Object[] dateArgs = ReflectLookup.args(dateKey);
                        Method dateMethod = ReflectLookup.method(-7612695538106757814L, key);
                        Date date;
                        try {
                            date = (Date) dateMethod.invoke(candidate, dateArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        throw new DateException(date, (short) errorKeyHigh, errorKeyMiddle, (char) errorKeyLow);
                    }
                    matches = candidate instanceof InfoRecord;
                }

                // With flowFlags non-null both blocks above were skipped, so matches still holds
                // the ArchiveEntry test and is returned as is.
                if (flowFlags != null) {
                    return matches;
                }
                // Candidates of none of the three types end here with false.
                if (!matches) {
                    return false;
                }
                InfoRecord record = (InfoRecord) candidate;
                Object[] recordCheckArgs = ReflectLookup.args(recordCheckKey);
                Method recordCheckMethod = ReflectLookup.method(-7655186213450350347L, key);
                try {
                    matches = (Boolean) recordCheckMethod.invoke(record, recordCheckArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (flowFlags != null) {
                    return matches;
                }
                if (!matches) {
                    return false;
                }
                // The text method takes the split record-text key as short, int and char
                // arguments, in the layout readFlag rebuilds.
                Object[] recordTextArgs = ReflectLookup.args((short) recordTextKeyHigh, recordTextKeyMiddle, (char) recordTextKeyLow);
                Method recordTextMethod = ReflectLookup.method(-7663949052503974430L, key);
                String recordText;
                try {
                    recordText = (String) recordTextMethod.invoke(record, recordTextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // The record's text is wrapped and read back through a method on the wrapper; the
                // result decides whether the comparison below runs.
                TextWrapper wrapper = new TextWrapper(recordText);
                Object[] wrappedTextArgs = ReflectLookup.args(wrappedTextKey);
                Method wrappedTextMethod = ReflectLookup.method(-7528953568007908363L, key);
                String wrappedText;
                try {
                    wrappedText = (String) wrappedTextMethod.invoke(wrapper, wrappedTextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // A null wrapped text skips the comparison and falls through to the exception
                // below.
                if (flowFlags != null || wrappedText != null) {
                    Object[] descriptorArgs = ReflectLookup.args(descriptorKey);
                    Method descriptorMethod = ReflectLookup.method(-8041980359260209632L, key);
                    Object currentDescriptor;
                    try {
                        // Calls a method on this instance, then the name method on its result, to
                        // get the name the expected string is computed from.
                        currentDescriptor = descriptorMethod.invoke(this, descriptorArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] nameArgs = ReflectLookup.args(nameKey);
                    Method nameMethod = ReflectLookup.method(-7700069385103161371L, key);
                    Object descriptorName;
                    try {
                        descriptorName = nameMethod.invoke(currentDescriptor, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] expectedArgs = ReflectLookup.args((short) expectedKeyHigh, descriptorName, expectedKeyMiddle, (char) expectedKeyLow);
                    Method expectedMethod = ReflectLookup.method(-7618184002383274362L, key);
                    String expected;
                    try {
                        // Static call, since the receiver is null; it builds the expected string
                        // from the split key and the descriptor name.
                        expected = (String) expectedMethod.invoke(null, expectedArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    matches = wrappedText.equals(expected);
                    if (flowFlags != null) {
                        return matches;
                    }
                    // Equal texts return false; any mismatch falls through to the exception.
                    if (matches) {
                        return false;
                    }
                }
                // Reached when the wrapped text is null or differs from the expected string.
                throw new IllegalInfoException(decodeString(-1234679400 - -(char) -13193, 1234679400 - (char) -5281, (int) key));
            } catch (Throwable thrown) {
                // Any failure inside the lambda, including the exceptions thrown on purpose above,
                // reaches the Validator's caller unwrapped.
                throw rethrow(thrown);
            }
        };
    }

    @Override
    public PageCache getCache(long key) {
        try {
            return (PageCache) ReflectLookup.field(3083562808174125502L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getIntField(long key) {
        try {
            // Field.getInt reads the resolved field as a primitive int on this instance.
            return ReflectLookup.field(4632132675263569138L, key).getInt(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public ComponentKey getDescriptor(long key) {
        try {
            // A field value of another type makes the cast throw ClassCastException, which the
            // catch rethrows.
            return (ComponentKey) ReflectLookup.field(-4294691626468250912L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    @NotNull
    public Date getDate(short n, int n2, char c) {
        try {
            // Same three-part key layout as readFlag.
            long key = (long) n << 48 | (long) n2 << 32 >>> 16 | (long) c << 48 >>> 48;
            return (Date) ReflectLookup.field(3397971959328472311L, key).get(this);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes one of the encoded string constants on first use and caches it.
    private static String decodeString(int id, int seed, int key) {
        // The slot mixes id and key with a constant and keeps the low 16 bits; it must land within
        // the 14 slots of both arrays, or the array access throws.
        int slot = (id ^ key ^ 0xffff825c) & 0xffff;
        // Only the first call for a slot decodes; later calls return the cached string.
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int shift;
            // The low byte of the first encoded character selects a shift from a fixed table; the
            // value 255 falls to the default case.
            switch (chars[0] & 0xff) {
                case 0: shift = 115; break;
                case 1: shift = 64; break;
                case 2: shift = 26; break;
                case 3: shift = 231; break;
                case 4: shift = 68; break;
                case 5: shift = 80; break;
                case 6: shift = 1; break;
                case 7: shift = 182; break;
                case 8: shift = 178; break;
                case 9: shift = 9; break;
                case 10: shift = 84; break;
                case 11: shift = 162; break;
                case 12: shift = 88; break;
                case 13: shift = 247; break;
                case 14: shift = 170; break;
                case 15: shift = 13; break;
                case 16: shift = 76; break;
                case 17: shift = 146; break;
                case 18: shift = 96; break;
                case 19: shift = 72; break;
                case 20: shift = 61; break;
                case 21: shift = 206; break;
                case 22: shift = 49; break;
                case 23: shift = 239; break;
                case 24: shift = 228; break;
                case 25: shift = 240; break;
                case 26: shift = 175; break;
                case 27: shift = 2; break;
                case 28: shift = 242; break;
                case 29: shift = 216; break;
                case 30: shift = 42; break;
                case 31: shift = 50; break;
                case 32: shift = 165; break;
                case 33: shift = 128; break;
                case 34: shift = 113; break;
                case 35: shift = 125; break;
                case 36: shift = 70; break;
                case 37: shift = 164; break;
                case 38: shift = 36; break;
                case 39: shift = 22; break;
                case 40: shift = 7; break;
                case 41: shift = 82; break;
                case 42: shift = 111; break;
                case 43: shift = 196; break;
                case 44: shift = 152; break;
                case 45: shift = 192; break;
                case 46: shift = 210; break;
                case 47: shift = 60; break;
                case 48: shift = 209; break;
                case 49: shift = 195; break;
                case 50: shift = 0; break;
                case 51: shift = 32; break;
                case 52: shift = 126; break;
                case 53: shift = 140; break;
                case 54: shift = 252; break;
                case 55: shift = 207; break;
                case 56: shift = 53; break;
                case 57: shift = 87; break;
                case 58: shift = 199; break;
                case 59: shift = 41; break;
                case 60: shift = 133; break;
                case 61: shift = 3; break;
                case 62: shift = 191; break;
                case 63: shift = 109; break;
                case 64: shift = 244; break;
                case 65: shift = 11; break;
                case 66: shift = 39; break;
                case 67: shift = 208; break;
                case 68: shift = 48; break;
                case 69: shift = 59; break;
                case 70: shift = 141; break;
                case 71: shift = 100; break;
                case 72: shift = 103; break;
                case 73: shift = 181; break;
                case 74: shift = 167; break;
                case 75: shift = 142; break;
                case 76: shift = 83; break;
                case 77: shift = 179; break;
                case 78: shift = 229; break;
                case 79: shift = 204; break;
                case 80: shift = 135; break;
                case 81: shift = 78; break;
                case 82: shift = 189; break;
                case 83: shift = 71; break;
                case 84: shift = 220; break;
                case 85: shift = 55; break;
                case 86: shift = 104; break;
                case 87: shift = 63; break;
                case 88: shift = 35; break;
                case 89: shift = 255; break;
                case 90: shift = 79; break;
                case 91: shift = 119; break;
                case 92: shift = 93; break;
                case 93: shift = 253; break;
                case 94: shift = 15; break;
                case 95: shift = 248; break;
                case 96: shift = 118; break;
                case 97: shift = 224; break;
                case 98: shift = 47; break;
                case 99: shift = 116; break;
                case 100: shift = 139; break;
                case 101: shift = 57; break;
                case 102: shift = 12; break;
                case 103: shift = 134; break;
                case 104: shift = 246; break;
                case 105: shift = 235; break;
                case 106: shift = 243; break;
                case 107: shift = 233; break;
                case 108: shift = 94; break;
                case 109: shift = 163; break;
                case 110: shift = 122; break;
                case 111: shift = 227; break;
                case 112: shift = 107; break;
                case 113: shift = 171; break;
                case 114: shift = 101; break;
                case 115: shift = 33; break;
                case 116: shift = 180; break;
                case 117: shift = 123; break;
                case 118: shift = 20; break;
                case 119: shift = 99; break;
                case 120: shift = 212; break;
                case 121: shift = 37; break;
                case 122: shift = 58; break;
                case 123: shift = 19; break;
                case 124: shift = 161; break;
                case 125: shift = 215; break;
                case 126: shift = 137; break;
                case 127: shift = 218; break;
                case 128: shift = 177; break;
                case 129: shift = 223; break;
                case 130: shift = 21; break;
                case 131: shift = 106; break;
                case 132: shift = 81; break;
                case 133: shift = 174; break;
                case 134: shift = 193; break;
                case 135: shift = 213; break;
                case 136: shift = 202; break;
                case 137: shift = 24; break;
                case 138: shift = 190; break;
                case 139: shift = 65; break;
                case 140: shift = 66; break;
                case 141: shift = 232; break;
                case 142: shift = 34; break;
                case 143: shift = 241; break;
                case 144: shift = 31; break;
                case 145: shift = 160; break;
                case 146: shift = 151; break;
                case 147: shift = 219; break;
                case 148: shift = 114; break;
                case 149: shift = 27; break;
                case 150: shift = 75; break;
                case 151: shift = 16; break;
                case 152: shift = 8; break;
                case 153: shift = 225; break;
                case 154: shift = 173; break;
                case 155: shift = 74; break;
                case 156: shift = 69; break;
                case 157: shift = 45; break;
                case 158: shift = 148; break;
                case 159: shift = 127; break;
                case 160: shift = 43; break;
                case 161: shift = 158; break;
                case 162: shift = 29; break;
                case 163: shift = 249; break;
                case 164: shift = 230; break;
                case 165: shift = 5; break;
                case 166: shift = 120; break;
                case 167: shift = 136; break;
                case 168: shift = 95; break;
                case 169: shift = 112; break;
                case 170: shift = 4; break;
                case 171: shift = 157; break;
                case 172: shift = 251; break;
                case 173: shift = 172; break;
                case 174: shift = 108; break;
                case 175: shift = 110; break;
                case 176: shift = 200; break;
                case 177: shift = 40; break;
                case 178: shift = 17; break;
                case 179: shift = 214; break;
                case 180: shift = 67; break;
                case 181: shift = 205; break;
                case 182: shift = 44; break;
                case 183: shift = 238; break;
                case 184: shift = 56; break;
                case 185: shift = 10; break;
                case 186: shift = 97; break;
                case 187: shift = 194; break;
                case 188: shift = 129; break;
                case 189: shift = 154; break;
                case 190: shift = 254; break;
                case 191: shift = 117; break;
                case 192: shift = 250; break;
                case 193: shift = 138; break;
                case 194: shift = 183; break;
                case 195: shift = 150; break;
                case 196: shift = 54; break;
                case 197: shift = 188; break;
                case 198: shift = 187; break;
                case 199: shift = 23; break;
                case 200: shift = 186; break;
                case 201: shift = 203; break;
                case 202: shift = 144; break;
                case 203: shift = 234; break;
                case 204: shift = 221; break;
                case 205: shift = 237; break;
                case 206: shift = 38; break;
                case 207: shift = 197; break;
                case 208: shift = 91; break;
                case 209: shift = 46; break;
                case 210: shift = 176; break;
                case 211: shift = 217; break;
                case 212: shift = 25; break;
                case 213: shift = 102; break;
                case 214: shift = 62; break;
                case 215: shift = 85; break;
                case 216: shift = 14; break;
                case 217: shift = 166; break;
                case 218: shift = 73; break;
                case 219: shift = 130; break;
                case 220: shift = 143; break;
                case 221: shift = 201; break;
                case 222: shift = 98; break;
                case 223: shift = 77; break;
                case 224: shift = 156; break;
                case 225: shift = 226; break;
                case 226: shift = 90; break;
                case 227: shift = 168; break;
                case 228: shift = 30; break;
                case 229: shift = 222; break;
                case 230: shift = 28; break;
                case 231: shift = 198; break;
                case 232: shift = 6; break;
                case 233: shift = 105; break;
                case 234: shift = 86; break;
                case 235: shift = 18; break;
                case 236: shift = 147; break;
                case 237: shift = 132; break;
                case 238: shift = 149; break;
                case 239: shift = 92; break;
                case 240: shift = 245; break;
                case 241: shift = 185; break;
                case 242: shift = 51; break;
                case 243: shift = 145; break;
                case 244: shift = 236; break;
                case 245: shift = 52; break;
                case 246: shift = 153; break;
                case 247: shift = 155; break;
                case 248: shift = 159; break;
                case 249: shift = 89; break;
                case 250: shift = 131; break;
                case 251: shift = 211; break;
                case 252: shift = 184; break;
                case 253: shift = 124; break;
                case 254: shift = 121; break;
                default: shift = 169; break;
            }
            // Two 8-bit keys come from seed ^ key: the even key from its low byte and the odd key
            // from its second byte, each minus the shift and wrapped into 0..255. For example, a
            // low byte of 10 with shift 64 gives 10 - 64 = -54, plus 256 = 202.
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even and odd positions are XORed with separate running keys.
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    // After each character its key is rotated right by 3 bits within a byte and
                    // XORed with the character just produced, so each output depends on all
                    // earlier ones of the same parity. For example, key 1 rotates to 32, since 1
                    // << 5 is 32 and 1 >>> 3 is 0.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // The interned result is stored so the decode work happens once per slot.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast is not checked at runtime and the original throwable
        // propagates unchanged; callers infer T as RuntimeException, and the RuntimeException
        // return type lets them write throw rethrow(...) where the compiler requires a throw.
        throw (T) thrown;
    }
}
