/*
 * Stores any serializable value in one private SharedPreferences file under PREFS_NAME. Each entry
 * is a Base64 string of a two-element array holding the value and its deadline in milliseconds.
 * Every put variant leads to put with a lifetime in seconds. get decodes the entry, checks the
 * deadline and deletes the key if it has expired, and the typed getters filter the result by
 * class. Writes use commit, so each write finishes before the call returns.
 */
package com.qualatec.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps values in SharedPreferences. Each value is stored Java-serialized (Base64) together with
 * its deadline, so get returns the same type that was put; a value whose lifetime in seconds
 * has passed reads as absent.
 */
public class CacheHelper {
    private static final String PREFS_NAME = "cache";

    public static void put(Context context, String key, Object value) {
        // A lifetime of 0 means no deadline, so this entry never expires.
        put(context, key, value, 0);
    }

    /** secs <= 0 keeps the value until it is removed. */
    public static void put(Context context, String key, Object value, int secs) {
        // A null value deletes the key instead of being stored, so a later get reads the key as
        // absent.
        if (value == null) {
            remove(context, key);
            return;
        }
        // For example, secs = 60 at time T gives a deadline of T + 60000. The 1000L keeps the
        // product a long; an int product would overflow for more than 2147483 seconds.
        long deadline = secs > 0 ? System.currentTimeMillis() + secs * 1000L : 0L;
        // encode throws IllegalArgumentException for a value that cannot be serialized, before
        // anything is written. commit writes synchronously.
        prefs(context).edit().putString(key, encode(new Object[]{value, deadline})).commit();
    }

    public static void putString(Context context, String key, String value, int secs) {
        put(context, key, value, secs);
    }

    public static void putObject(Context context, String key, Object value, int secs) {
        put(context, key, value, secs);
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void saveValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void writeObject(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void writeCache(Context context, String key, Object value, int secs) {
        put(context, key, value, secs);
    }

    public static void saveWithExpiry(Context context, String key, Object value, int secs) {
        put(context, key, value, secs);
    }

    /** The stored value, or null when absent or expired. */
    public static Object get(Context context, String key) {
        String stored = prefs(context).getString(key, null);
        // The key was never stored or has been removed.
        if (stored == null) {
            return null;
        }
        Object[] entry = decode(stored);
        // An entry that cannot be decoded reads as absent but stays in the file.
        if (entry == null) {
            return null;
        }
        // put always stores the deadline as a boxed Long in slot 1.
        long deadline = (Long) entry[1];
        // An expired entry is deleted here, when it is read, so it stays on disk until the next
        // read.
        if (deadline > 0 && System.currentTimeMillis() > deadline) {
            remove(context, key);
            return null;
        }
        return entry[0];
    }

    public static Object get(Context context, String key, Object defaultValue) {
        Object value = get(context, key);
        return value != null ? value : defaultValue;
    }

    /** The stored value if it is of the given type, else null. */
    public static <T> T get(Context context, String key, Class<T> type) {
        Object value = get(context, key);
        // isInstance(null) is false, so an absent key gives null. A value of another type also
        // gives null; for example, a stored Long read as String.class returns null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T> T read(Context context, String key, Class<T> type) {
        return get(context, key, type);
    }

    public static <T> T readObject(Context context, String key, Class<T> type) {
        return get(context, key, type);
    }

    public static <T> T readCache(Context context, String key, Class<T> type) {
        return get(context, key, type);
    }

    public static Object getObject(Context context, String key, Class<?> type) {
        return get(context, key, type);
    }

    public static String getString(Context context, String key) {
        return get(context, key, String.class);
    }

    public static boolean getBoolean(Context context, String key) {
        // Only a stored Boolean.TRUE gives true. An absent, expired or non-Boolean value gives
        // false.
        return Boolean.TRUE.equals(get(context, key));
    }

    public static boolean contains(Context context, String key) {
        // This reads the whole entry, so contains also deletes an entry that has expired.
        return get(context, key) != null;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String encode(Object[] entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(entry);
            out.close();
            // NO_WRAP keeps the string on one line. decode must use the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException("value is not serializable", e);
        }
    }

    private static Object[] decode(String stored) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and the catch below
            // turns that into null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return (Object[]) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
