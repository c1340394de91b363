package com.jetbrains.codeWithMe.certpath;

import com.jetbrains.codeWithMe.model.ReflectLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignedToken {
    private static final String EMPTY = "";
    private static final CertPathBuilder decoder;
    private static final CertPathBuilder fallbackDecoder;
    private static final Function<Map<String, JsonElement>, String> versionGetter;
    private static final Function<Map<String, JsonElement>, String> planGetter;
    private static final Function<Map<String, JsonElement>, String> licenseIdGetter;
    private static final Function<Map<String, JsonElement>, String> emailGetter;
    private static final Function<Map<String, JsonElement>, String> organizationGetter;
    private static final Function<Map<String, JsonElement>, Boolean> trialGetter;
    private static final Function<Map<String, JsonElement>, String> licenseTypeGetter;
    private static final Function<Map<String, JsonElement>, String> productGetter;
    private static final Function<Map<String, JsonElement>, Integer> seatsGetter;
    private static final Function<Map<String, JsonElement>, Boolean> autoRenewGetter;
    private static final Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> subscriptionsGetter;
    private static final Function<Map<String, JsonElement>, String> issuerGetter;
    private static final Function<Map<String, JsonElement>, LocalDate> issuedDateGetter;
    private static final Function<Map<String, JsonElement>, LocalDate> expiryDateGetter;
    private static final Function<Map<String, JsonElement>, Boolean> offlineGetter;
    private static final Function<Map<String, JsonElement>, Map<String, JsonElement>> extrasGetter;
    private static final Function<Map<String, JsonElement>, String> regionGetter;
    private static final Function<Map<String, JsonElement>, String> keyIdGetter;
    private static final Function<Map<String, JsonElement>, String> userNameGetter;
    private final String token;
    private final Map<String, JsonElement> payload;
    private static final String[] stringTable;
    private static final String[] internCache;

    public SignedToken(String token) throws Exception {
        this(token, false);
    }

    public SignedToken(String token, boolean useFallback) throws Exception {
        try {
            long seed = 93521221373705L;
            this.token = token;
            String[] parts = token.split("");
            if (parts.length != 4) {
                throw new InvalidTokenException(decryptString(1691458350 + (char) -10741, 1691458350 + (char) -25238, (int) seed));
            }
            Json json = Json.Default;
            Object[] decodeArgs = ReflectLookup.args(parts[1], parts[2], parts[3], useFallback);
            Method decodeMethod = ReflectLookup.method(-3718174357392368384L, seed);
            String decoded;
            try {
                decoded = (String) decodeMethod.invoke(null, decodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            JsonElement element = json.parseToJsonElement(decoded);
            if (!(element instanceof JsonObject)) {
                throw new InvalidTokenException(decryptString(1691458350 + (char) -10742, 1691458350 + (char) -21791, (int) seed));
            }
            this.payload = (JsonObject) element;
            Object[] checkArgs = ReflectLookup.noArgs();
            Method checkMethod = ReflectLookup.method(-3718233909369749024L, seed);
            String expected;
            try {
                expected = (String) checkMethod.invoke(this, checkArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (!parts[0].equals(expected)) {
                throw new InvalidTokenException(decryptString(1691458350 + (char) -10739, 1691458350 + (char) -18149, (int) seed));
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static SignedToken ofFirstMatch(String token, Iterable<String> wanted) {
        try {
            long seed = 75756758644216L;
            try {
                if (token != null) {
                    Object[] collectArgs = ReflectLookup.args(wanted, new HashSet());
                    Method collectMethod = ReflectLookup.method(3933848479196914219L, seed);
                    Object collected;
                    try {
                        collected = collectMethod.invoke(null, collectArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    HashSet set = (HashSet) collected;
                    if (!set.isEmpty()) {
                        SignedToken signedToken = new SignedToken(token);
                        Object[] listArgs = ReflectLookup.noArgs();
                        Method listMethod = ReflectLookup.method(3933812472439292375L, seed);
                        Iterable values;
                        try {
                            values = (Iterable) listMethod.invoke(signedToken, listArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Iterator iterator = values.iterator();
                        while (iterator.hasNext()) {
                            String value = (String) iterator.next();
                            if (set.contains(value)) {
                                return signedToken;
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public String getToken() {
        try {
            return (String) ReflectLookup.field(906705706731205250L, 136274625236965L).get(this);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getLicensee() {
        try {
            long seed = 137219052478353L;
            return (String) ((Function) ReflectLookup.field(2080959374239162057L, seed).get(null))
                    .apply((Map) ReflectLookup.field(2081209361754731800L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getCompany() {
        try {
            long seed = 28093293888668L;
            return (String) ((Function) ReflectLookup.field(-8652315028393718538L, seed).get(null))
                    .apply((Map) ReflectLookup.field(-8652376254882304491L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getProductName() {
        try {
            long seed = 111070760996173L;
            return (String) ((Function) ReflectLookup.field(1025820490610360183L, seed).get(null))
                    .apply((Map) ReflectLookup.field(1026232661661427652L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getSerial() {
        try {
            long seed = 89905095890500L;
            return (String) ((Function) ReflectLookup.field(-3083534418780445470L, seed).get(null))
                    .apply((Map) ReflectLookup.field(-3083595842864055091L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getCustomerId() {
        try {
            long seed = 72366290517006L;
            return (String) ((Function) ReflectLookup.field(4575631575770161520L, seed).get(null))
                    .apply((Map) ReflectLookup.field(4575320764901791367L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean isEnabled() {
        try {
            long seed = 59546136571995L;
            return Boolean.TRUE.equals(((Function) ReflectLookup.field(8298724139165659893L, seed).get(null))
                    .apply((Map) ReflectLookup.field(8298931280275036882L, seed).get(this)));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean isOffline() {
        try {
            long seed = 90105088605627L;
            return Boolean.TRUE.equals(((Function) ReflectLookup.field(9135931572548448804L, seed).get(null))
                    .apply((Map) ReflectLookup.field(9136640209028831026L, seed).get(this)));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getPlanName() {
        try {
            long seed = 62355500326378L;
            return (String) ((Function) ReflectLookup.field(6816311426088740864L, seed).get(null))
                    .apply((Map) ReflectLookup.field(6816959558675134307L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getEdition() {
        try {
            long seed = 6873832429604L;
            return (String) ((Function) ReflectLookup.field(1969913380545758878L, seed).get(null))
                    .apply((Map) ReflectLookup.field(1969351150611051181L, seed).get(this));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public int getSeatCount() {
        try {
            long seed = 77760481026464L;
            Integer count = (Integer) ((Function) ReflectLookup.field(7120923140207184683L, seed).get(null))
                    .apply((Map) ReflectLookup.field(7120413758876535593L, seed).get(this));
            if (count == null) {
                return 0;
            }
            return count;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @NotNull
    public Iterable<String> getFeatures() {
        try {
            long seed = 16855442060862L;
            Object[] mapArgs = ReflectLookup.args((Iterable) ((Function) ReflectLookup.field(-770901203265512857L, seed).get(null))
                    .apply((Map) ReflectLookup.field(-770533917687522121L, seed).get(this)),
                    ReflectLookup.field(-770882716636235778L, seed).get(null));
            Method mapMethod = ReflectLookup.method(-770787101003881399L, seed);
            Object mapped;
            try {
                mapped = mapMethod.invoke(null, mapArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] filterArgs = ReflectLookup.args(mapped, (Predicate<String>) Objects::nonNull);
            Method filterMethod = ReflectLookup.method(-770717368089753127L, seed);
            try {
                return (Iterable<String>) filterMethod.invoke(null, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public LocalDate getDateValue(String name) {
        try {
            long seed = 28301466103815L;
            Function getter = (Function) ReflectLookup.field(8319026099994828090L, seed).get(null);
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(8319080000117439130L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (LocalDate) getter.apply(entry);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public LocalDate getDateByKey(String name) {
        try {
            long seed = 62918259035214L;
            Function getter = (Function) ReflectLookup.field(-3514334442127688161L, seed).get(null);
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(-3514373778045810989L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (LocalDate) getter.apply(entry);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean isFlagSet(String name) {
        try {
            long seed = 138882660534251L;
            Boolean expected = Boolean.TRUE;
            Function getter = (Function) ReflectLookup.field(-8890210306969329809L, seed).get(null);
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(-8890342324232614538L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return expected.equals(getter.apply(entry));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean isExpiredWithGrace(String name) {
        try {
            long seed = 44843494807757L;
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(1997766837064897104L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (entry.isEmpty()) {
                return true;
            }
            LocalDate date = (LocalDate) ((Function) ReflectLookup.field(1997771397859912348L, seed).get(null)).apply(entry);
            if (date == null) {
                return false;
            }
            LocalDate today = LocalDate.now();
            boolean before = date.isBefore(today);
            if (before) {
                Object[] graceArgs = ReflectLookup.noArgs();
                Method graceMethod = ReflectLookup.method(1997369064813699381L, seed);
                int graceDays;
                try {
                    graceDays = (Integer) graceMethod.invoke(this, graceArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                before = date.plusDays(1 + graceDays).isBefore(today);
            }
            return before;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public int parseIntField(String name) {
        try {
            long seed = 18345437292678L;
            try {
                Object[] valueArgs = ReflectLookup.args(name, decryptString(-1631952570 - 2705, 1631952570 - 1081, (int) seed));
                Method valueMethod = ReflectLookup.method(-1445485094613655574L, seed);
                String value;
                try {
                    value = (String) valueMethod.invoke(this, valueArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (value == null) {
                    return -1;
                }
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public Boolean getBooleanField(String name) {
        try {
            long seed = 32097571879519L;
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(-5103902588311064382L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Map extras = (Map) ((Function) ReflectLookup.field(-5104150140371155145L, seed).get(null)).apply(entry);
            String value = (String) ((Function) ReflectLookup.field(-5104062488631802859L, seed).get(null)).apply(extras);
            if (value == null) {
                return null;
            }
            return Boolean.parseBoolean(value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getStringField(String name) {
        try {
            long seed = 118404555383982L;
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(-6351697106894475725L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Map extras = (Map) ((Function) ReflectLookup.field(-6351450976594765370L, seed).get(null)).apply(entry);
            return (String) ((Function) ReflectLookup.field(-6351295709409086091L, seed).get(null)).apply(extras);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public String getFieldValue(String name, String key) {
        try {
            long seed = 133721976278995L;
            Function getter;
            String defaultKey = decryptString(1830523620 - (char) -7939, -1830523620 - -(char) -4515, (int) seed);
            if (defaultKey.equals(key)) {
                getter = (Function) ReflectLookup.field(911226973754644008L, seed).get(null);
            } else {
                Object[] getterArgs = ReflectLookup.args(key);
                Method getterFactory = ReflectLookup.method(911170289726584916L, seed);
                try {
                    getter = (Function) getterFactory.invoke(null, getterArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            Function extrasFunction = (Function) ReflectLookup.field(911432271243866811L, seed).get(null);
            Object[] findArgs = ReflectLookup.args(name);
            Method findMethod = ReflectLookup.method(911749182065083726L, seed);
            Map entry;
            try {
                entry = (Map) findMethod.invoke(this, findArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (String) getter.apply((Map) extrasFunction.apply(entry));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @NotNull
    private Map<String, JsonElement> findEntry(String name) {
        try {
            long seed = 62646953504596L;
            Iterator iterator = ((Iterable) ((Function) ReflectLookup.field(-1430171200105348339L, seed).get(null))
                    .apply((Map) ReflectLookup.field(-1430819951805839907L, seed).get(this))).iterator();
            while (iterator.hasNext()) {
                Map entry = (Map) iterator.next();
                if (name.equals(((Function) ReflectLookup.field(-1430049086687236460L, seed).get(null)).apply(entry))) {
                    return entry;
                }
            }
            return Collections.emptyMap();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static String decodeToken(String body, String signature, String certificate, boolean useFallback) throws Exception {
        try {
            long seed = 37157802873776L;
            Checksum checksum = new Checksum();
            CertPathBuilder builder = useFallback
                    ? (CertPathBuilder) ReflectLookup.field(1215288743559758426L, seed).get(null)
                    : (CertPathBuilder) ReflectLookup.field(1215391321912308035L, seed).get(null);
            Object[] certArgs = ReflectLookup.args(certificate);
            Method base64Method = ReflectLookup.method(1215453890877460868L, seed);
            byte[] certBytes;
            try {
                certBytes = (byte[]) base64Method.invoke(null, certArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] buildArgs = ReflectLookup.args(certBytes, Collections.emptySet(), false);
            Method buildMethod = ReflectLookup.method(1252254106439218509L, seed);
            KeyTable keyTable;
            try {
                keyTable = (KeyTable) buildMethod.invoke(builder, buildArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] keyArgs = ReflectLookup.noArgs();
            Method keyMethod = ReflectLookup.method(1252331730555048130L, seed);
            Object key;
            try {
                key = keyMethod.invoke(keyTable, keyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] encodedArgs = ReflectLookup.noArgs();
            Method encodedMethod = ReflectLookup.method(1201269530930789851L, seed);
            Object encodedKey;
            try {
                encodedKey = encodedMethod.invoke(key, encodedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] initArgs = ReflectLookup.args(encodedKey);
            Method initMethod = ReflectLookup.method(1215532014615437626L, seed);
            try {
                initMethod.invoke(checksum, initArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] bodyArgs = ReflectLookup.args(body);
            Method bodyDecodeMethod = ReflectLookup.method(1215453890877460868L, seed);
            byte[] bodyBytes;
            try {
                bodyBytes = (byte[]) bodyDecodeMethod.invoke(null, bodyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try {
                Object[] updateArgs = ReflectLookup.args(bodyBytes, 0, bodyBytes.length);
                Method updateMethod = ReflectLookup.method(1215564886768489224L, seed);
                try {
                    updateMethod.invoke(checksum, updateArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] signatureArgs = ReflectLookup.args(signature);
                Method signatureDecodeMethod = ReflectLookup.method(1215453890877460868L, seed);
                byte[] signatureBytes;
                try {
                    signatureBytes = (byte[]) signatureDecodeMethod.invoke(null, signatureArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Object[] verifyArgs = ReflectLookup.args(signatureBytes);
                Method verifyMethod = ReflectLookup.method(1215681634370823119L, seed);
                boolean verified;
                try {
                    verified = (Boolean) verifyMethod.invoke(checksum, verifyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (verified) {
                    return new String(bodyBytes, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            throw new InvalidTokenException(decryptString(-2040759900 + -(char) -13281, -2040759900 + -(char) -25512, (int) seed));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Function<Map<String, JsonElement>, Integer> intField(String name) {
        try {
            long seed = 100365697219328L;
            Object[] factoryArgs = ReflectLookup.args(name, (Function<JsonElement, Integer>) element -> {
                if (!(element instanceof JsonPrimitive)) {
                    return null;
                }
                JsonPrimitive primitive = (JsonPrimitive) element;
                if (primitive.isString()) {
                    return null;
                }
                try {
                    return Integer.parseInt(primitive.getContent());
                } catch (NumberFormatException e) {
                    return null;
                }
            });
            Method factory = ReflectLookup.method(-543043321750661415L, seed);
            try {
                return (Function<Map<String, JsonElement>, Integer>) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Function<Map<String, JsonElement>, String> stringField(String name) {
        try {
            long seed = 24913642246000L;
            Object[] factoryArgs = ReflectLookup.args(name, (Function<JsonElement, String>) element -> {
                if (!(element instanceof JsonPrimitive)) {
                    return null;
                }
                JsonPrimitive primitive = (JsonPrimitive) element;
                if (!primitive.isString()) {
                    return null;
                }
                return primitive.getContent();
            });
            Method factory = ReflectLookup.method(-3745036551313792343L, seed);
            try {
                return (Function<Map<String, JsonElement>, String>) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Function<Map<String, JsonElement>, Boolean> booleanField(String name) {
        try {
            long seed = 11441627350837L;
            Object[] factoryArgs = ReflectLookup.args(name, (Function<JsonElement, Boolean>) element -> {
                if (!(element instanceof JsonPrimitive)) {
                    return null;
                }
                JsonPrimitive primitive = (JsonPrimitive) element;
                if (primitive.isString()) {
                    return null;
                }
                return Boolean.parseBoolean(primitive.getContent());
            });
            Method factory = ReflectLookup.method(4919032323871075052L, seed);
            try {
                return (Function<Map<String, JsonElement>, Boolean>) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Function<Map<String, JsonElement>, LocalDate> dateField(String name) {
        try {
            long seed = 137751157511313L;
            Object[] factoryArgs = ReflectLookup.args(name, (Function<JsonElement, LocalDate>) element -> {
                try {
                    long innerSeed = 98271826107838L;
                    if (!(element instanceof JsonPrimitive)) {
                        return null;
                    }
                    JsonPrimitive primitive = (JsonPrimitive) element;
                    if (!primitive.isString()) {
                        return null;
                    }
                    Object[] parseArgs = ReflectLookup.args(primitive.getContent());
                    Method parseMethod = ReflectLookup.method(6829382319185002339L, innerSeed);
                    try {
                        return (LocalDate) parseMethod.invoke(null, parseArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            });
            Method factory = ReflectLookup.method(-7500851860600637112L, seed);
            try {
                return (Function<Map<String, JsonElement>, LocalDate>) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Nullable
    public static LocalDate parseDate(@NotNull String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> iterableField(String name) {
        try {
            long seed = 61285422850436L;
            Object[] factoryArgs = ReflectLookup.args(name, (Function<JsonElement, Iterable>) element -> {
                try {
                    long innerSeed = 77125336108504L;
                    if (!(element instanceof JsonArray)) {
                        return Collections.emptyList();
                    }
                    Object[] mapArgs = ReflectLookup.args((JsonArray) element, (Function<JsonElement, JsonObject>) item -> {
                        if (!(item instanceof JsonObject)) {
                            return null;
                        }
                        return (JsonObject) item;
                    });
                    Method mapMethod = ReflectLookup.method(1057171936638148527L, innerSeed);
                    Object mapped;
                    try {
                        mapped = mapMethod.invoke(null, mapArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] filterArgs = ReflectLookup.args(mapped, (Predicate<Map>) Objects::nonNull);
                    Method filterMethod = ReflectLookup.method(1057103268035473983L, innerSeed);
                    try {
                        return (Iterable) filterMethod.invoke(null, filterArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            });
            Method factory = ReflectLookup.method(-2093377724624778147L, seed);
            try {
                return (Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>>) factory.invoke(null, factoryArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T> Function<Map<String, JsonElement>, T> mapField(String name, Function<JsonElement, T> converter) {
        return map -> converter.apply(map.get(name));
    }

    private static Exception unwrap(Exception error) {
        return error;
    }

    static {
        try {
            long seed = 116977814357659L;
            // decode the two packed blocks of the string table
            String[] decoded = new String[24];
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            char chunkLength = '\u0015';
            int index = -1;
            int key = 117;
            boolean lastBlock = false;
            while (true) {
                index++;
                char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 98;
                            break;
                        case 2:
                            mask = 122;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 61;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((index += chunkLength) < length) {
                    chunkLength = encoded.charAt(index);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                encoded = "";
                length = encoded.length();
                chunkLength = '\u000b';
                index = -1;
                key = 33;
                lastBlock = true;
            }
            stringTable = decoded;
            internCache = new String[24];

            // the getters are built through methods resolved by ReflectLookup
            Object[] args = ReflectLookup.noArgs();
            Method factory = ReflectLookup.method(5038527690699577014L, seed);
            try {
                decoder = (CertPathBuilder) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.noArgs();
            factory = ReflectLookup.method(5038453811166272796L, seed);
            try {
                fallbackDecoder = (CertPathBuilder) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3173, 85064430 + 11943, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                versionGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3174, 85064430 + 4868, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                planGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3183, 85064430 + 7876, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                licenseIdGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3184, 85064430 + 10186, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                emailGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3185, 85064430 + 28178, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                organizationGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3186, 85064430 + 25937, (int) seed));
            factory = ReflectLookup.method(5038666475592013666L, seed);
            try {
                trialGetter = (Function<Map<String, JsonElement>, Boolean>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3179, -85064430 - 5806, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                licenseTypeGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3180, -85064430 - 30234, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                productGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3181, 85064430 + 8895, (int) seed));
            factory = ReflectLookup.method(5038602536253589297L, seed);
            try {
                seatsGetter = (Function<Map<String, JsonElement>, Integer>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3182, 85064430 + 28376, (int) seed));
            factory = ReflectLookup.method(5038666475592013666L, seed);
            try {
                autoRenewGetter = (Function<Map<String, JsonElement>, Boolean>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3159, 85064430 + 23338, (int) seed));
            factory = ReflectLookup.method(5035977303701726123L, seed);
            try {
                subscriptionsGetter = (Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3160, -85064430 - 12572, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                issuerGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3161, -85064430 - 4017, (int) seed));
            factory = ReflectLookup.method(5035891400301920585L, seed);
            try {
                issuedDateGetter = (Function<Map<String, JsonElement>, LocalDate>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3162, 85064430 + 4605, (int) seed));
            factory = ReflectLookup.method(5035891400301920585L, seed);
            try {
                expiryDateGetter = (Function<Map<String, JsonElement>, LocalDate>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3155, 85064430 + (char) -32468, (int) seed));
            factory = ReflectLookup.method(5038666475592013666L, seed);
            try {
                offlineGetter = (Function<Map<String, JsonElement>, Boolean>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3156, -85064430 - 16500, (int) seed),
                    (Function<JsonElement, Map>) element -> {
                        if (!(element instanceof JsonObject)) {
                            return Collections.emptyMap();
                        }
                        return (JsonObject) element;
                    });
            factory = ReflectLookup.method(5038835110008318786L, seed);
            try {
                extrasGetter = (Function<Map<String, JsonElement>, Map<String, JsonElement>>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3171, 85064430 + 5955, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                regionGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3157, 85064430 + 6235, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                keyIdGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            args = ReflectLookup.args(decryptString(-85064430 - 3158, -85064430 - 10916, (int) seed));
            factory = ReflectLookup.method(5038740146959003932L, seed);
            try {
                userNameGetter = (Function<Map<String, JsonElement>, String>) factory.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static String decryptString(int slot, int mask, int seed) {
        int index = (slot ^ seed ^ 0xffffbe30) & 0xffff;
        if (internCache[index] == null) {
            char[] chars = stringTable[index].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 200; break;
                case 1: key = 67; break;
                case 2: key = 117; break;
                case 3: key = 152; break;
                case 4: key = 132; break;
                case 5: key = 192; break;
                case 6: key = 37; break;
                case 7: key = 97; break;
                case 8: key = 142; break;
                case 9: key = 58; break;
                case 10: key = 0; break;
                case 11: key = 238; break;
                case 12: key = 178; break;
                case 13: key = 163; break;
                case 14: key = 207; break;
                case 15: key = 49; break;
                case 16: key = 40; break;
                case 17: key = 227; break;
                case 18: key = 225; break;
                case 19: key = 193; break;
                case 20: key = 164; break;
                case 21: key = 78; break;
                case 22: key = 231; break;
                case 23: key = 166; break;
                case 24: key = 56; break;
                case 25: key = 94; break;
                case 26: key = 188; break;
                case 27: key = 59; break;
                case 28: key = 80; break;
                case 29: key = 240; break;
                case 30: key = 181; break;
                case 31: key = 34; break;
                case 32: key = 63; break;
                case 33: key = 11; break;
                case 34: key = 87; break;
                case 35: key = 144; break;
                case 36: key = 68; break;
                case 37: key = 5; break;
                case 38: key = 3; break;
                case 39: key = 129; break;
                case 40: key = 177; break;
                case 41: key = 64; break;
                case 42: key = 176; break;
                case 43: key = 173; break;
                case 44: key = 247; break;
                case 45: key = 148; break;
                case 46: key = 18; break;
                case 47: key = 107; break;
                case 48: key = 254; break;
                case 49: key = 234; break;
                case 50: key = 165; break;
                case 51: key = 99; break;
                case 52: key = 66; break;
                case 53: key = 126; break;
                case 54: key = 46; break;
                case 55: key = 154; break;
                case 56: key = 160; break;
                case 57: key = 74; break;
                case 58: key = 194; break;
                case 59: key = 169; break;
                case 60: key = 7; break;
                case 61: key = 50; break;
                case 62: key = 156; break;
                case 63: key = 133; break;
                case 64: key = 244; break;
                case 65: key = 209; break;
                case 66: key = 75; break;
                case 67: key = 38; break;
                case 68: key = 86; break;
                case 69: key = 90; break;
                case 70: key = 228; break;
                case 71: key = 237; break;
                case 72: key = 134; break;
                case 73: key = 150; break;
                case 74: key = 221; break;
                case 75: key = 28; break;
                case 76: key = 206; break;
                case 77: key = 191; break;
                case 78: key = 187; break;
                case 79: key = 98; break;
                case 80: key = 250; break;
                case 81: key = 23; break;
                case 82: key = 45; break;
                case 83: key = 143; break;
                case 84: key = 251; break;
                case 85: key = 12; break;
                case 86: key = 226; break;
                case 87: key = 108; break;
                case 88: key = 203; break;
                case 89: key = 51; break;
                case 90: key = 70; break;
                case 91: key = 43; break;
                case 92: key = 215; break;
                case 93: key = 31; break;
                case 94: key = 30; break;
                case 95: key = 137; break;
                case 96: key = 101; break;
                case 97: key = 48; break;
                case 98: key = 189; break;
                case 99: key = 213; break;
                case 100: key = 182; break;
                case 101: key = 145; break;
                case 102: key = 196; break;
                case 103: key = 135; break;
                case 104: key = 199; break;
                case 105: key = 186; break;
                case 106: key = 249; break;
                case 107: key = 211; break;
                case 108: key = 167; break;
                case 109: key = 185; break;
                case 110: key = 19; break;
                case 111: key = 76; break;
                case 112: key = 201; break;
                case 113: key = 73; break;
                case 114: key = 111; break;
                case 115: key = 190; break;
                case 116: key = 81; break;
                case 117: key = 103; break;
                case 118: key = 180; break;
                case 119: key = 10; break;
                case 120: key = 233; break;
                case 121: key = 122; break;
                case 122: key = 210; break;
                case 123: key = 22; break;
                case 124: key = 83; break;
                case 125: key = 77; break;
                case 126: key = 146; break;
                case 127: key = 69; break;
                case 128: key = 33; break;
                case 129: key = 175; break;
                case 130: key = 219; break;
                case 131: key = 115; break;
                case 132: key = 61; break;
                case 133: key = 9; break;
                case 134: key = 93; break;
                case 135: key = 121; break;
                case 136: key = 139; break;
                case 137: key = 24; break;
                case 138: key = 255; break;
                case 139: key = 236; break;
                case 140: key = 27; break;
                case 141: key = 17; break;
                case 142: key = 91; break;
                case 143: key = 55; break;
                case 144: key = 39; break;
                case 145: key = 245; break;
                case 146: key = 138; break;
                case 147: key = 109; break;
                case 148: key = 57; break;
                case 149: key = 128; break;
                case 150: key = 171; break;
                case 151: key = 60; break;
                case 152: key = 153; break;
                case 153: key = 65; break;
                case 154: key = 47; break;
                case 155: key = 239; break;
                case 156: key = 106; break;
                case 157: key = 151; break;
                case 158: key = 123; break;
                case 159: key = 16; break;
                case 160: key = 218; break;
                case 161: key = 205; break;
                case 162: key = 140; break;
                case 163: key = 96; break;
                case 164: key = 155; break;
                case 165: key = 252; break;
                case 166: key = 79; break;
                case 167: key = 149; break;
                case 168: key = 113; break;
                case 169: key = 44; break;
                case 170: key = 82; break;
                case 171: key = 102; break;
                case 172: key = 112; break;
                case 173: key = 88; break;
                case 174: key = 71; break;
                case 175: key = 208; break;
                case 176: key = 198; break;
                case 177: key = 141; break;
                case 178: key = 6; break;
                case 179: key = 242; break;
                case 180: key = 212; break;
                case 181: key = 230; break;
                case 182: key = 174; break;
                case 183: key = 248; break;
                case 184: key = 124; break;
                case 185: key = 54; break;
                case 186: key = 229; break;
                case 187: key = 224; break;
                case 188: key = 161; break;
                case 189: key = 95; break;
                case 190: key = 114; break;
                case 191: key = 100; break;
                case 192: key = 26; break;
                case 193: key = 168; break;
                case 194: key = 223; break;
                case 195: key = 72; break;
                case 196: key = 120; break;
                case 197: key = 1; break;
                case 198: key = 162; break;
                case 199: key = 216; break;
                case 200: key = 232; break;
                case 201: key = 170; break;
                case 202: key = 159; break;
                case 203: key = 197; break;
                case 204: key = 241; break;
                case 205: key = 125; break;
                case 206: key = 202; break;
                case 207: key = 32; break;
                case 208: key = 253; break;
                case 209: key = 127; break;
                case 210: key = 29; break;
                case 211: key = 15; break;
                case 212: key = 243; break;
                case 213: key = 222; break;
                case 214: key = 14; break;
                case 215: key = 62; break;
                case 216: key = 84; break;
                case 217: key = 21; break;
                case 218: key = 217; break;
                case 219: key = 36; break;
                case 220: key = 41; break;
                case 221: key = 20; break;
                case 222: key = 183; break;
                case 223: key = 172; break;
                case 224: key = 184; break;
                case 225: key = 25; break;
                case 226: key = 204; break;
                case 227: key = 42; break;
                case 228: key = 158; break;
                case 229: key = 136; break;
                case 230: key = 35; break;
                case 231: key = 147; break;
                case 232: key = 89; break;
                case 233: key = 2; break;
                case 234: key = 118; break;
                case 235: key = 105; break;
                case 236: key = 157; break;
                case 237: key = 13; break;
                case 238: key = 104; break;
                case 239: key = 119; break;
                case 240: key = 195; break;
                case 241: key = 116; break;
                case 242: key = 8; break;
                case 243: key = 246; break;
                case 244: key = 220; break;
                case 245: key = 214; break;
                case 246: key = 130; break;
                case 247: key = 53; break;
                case 248: key = 92; break;
                case 249: key = 85; break;
                case 250: key = 179; break;
                case 251: key = 4; break;
                case 252: key = 131; break;
                case 253: key = 52; break;
                case 254: key = 235; break;
                default: key = 110; break;
            }
            int mixed = mask ^ seed;
            int evenKey = (mixed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= (char) evenKey;
                    evenKey = evenKey >>> 3 | evenKey << 5;
                    evenKey = (evenKey ^ chars[i]) & 0xff;
                } else {
                    chars[i] ^= (char) oddKey;
                    oddKey = oddKey >>> 3 | oddKey << 5;
                    oddKey = (oddKey ^ chars[i]) & 0xff;
                }
            }
            internCache[index] = new String(chars).intern();
        }
        return internCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
