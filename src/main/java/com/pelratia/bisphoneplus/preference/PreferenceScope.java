/*
 * Each constant owns one private SharedPreferences file, fronted by a HashMap cache. Getters check
 * key ownership through PreferenceKeys, return a cached value if present, and otherwise read the
 * file with the given default and cache the result. Putters update the cache and then commit
 * synchronously, returning the commit's result. clearAll wipes both the cache and the file for all
 * four scopes.
 */
package com.pelratia.bisphoneplus.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelratia.bisphoneplus.Main;

import java.util.HashMap;
import java.util.Set;

public enum PreferenceScope {
    ACCOUNT,
    SETTING,
    PROFILE,
    OTHER;

    private HashMap<String, Object> cache;
    private SharedPreferences preferences;

    /**
     * Runs when the enum class initializes, so Main.appContext must already be non-null. The file
     * is named after the lowercase constant, e.g. SETTING opens "setting".
     */
    PreferenceScope() {
        this.cache = new HashMap<>();
        this.preferences = Main.appContext.getSharedPreferences(name().toLowerCase(), Context.MODE_PRIVATE);
    }

    public final boolean getBoolean(String key, boolean def) {
        checkKey(key);

        if (cache.containsKey(key)) {
            return (boolean) cache.get(key);
        }

        boolean value = preferences.getBoolean(key, def);
        cache.put(key, value);
        return value;
    }

    public final int getInt(String key, int def) {
        checkKey(key);

        // The first read caches whatever it returns, including the default.
        // SETTING.getInt("textSize", 14) on an empty file caches 14, and a later
        // getInt("textSize", 16) returns 14. A cached value of another type makes the unboxing
        // cast throw ClassCastException.
        if (cache.containsKey(key)) {
            return (int) cache.get(key);
        }

        int value = preferences.getInt(key, def);
        cache.put(key, value);
        return value;
    }

    public final long getLong(String key, long def) {
        checkKey(key);

        if (cache.containsKey(key)) {
            return (long) cache.get(key);
        }

        long value = preferences.getLong(key, def);
        cache.put(key, value);
        return value;
    }

    public final String getString(String key, String def) {
        checkKey(key);

        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }

        String value = preferences.getString(key, def);
        cache.put(key, value);
        return value;
    }

    public final Set<String> getStringSet(String key) {
        checkKey(key);

        if (cache.containsKey(key)) {
            return (Set<String>) cache.get(key);
        }

        // An absent set is cached as null. containsKey is then true, so later calls return null
        // without rereading the file until a put.
        Set<String> value = preferences.getStringSet(key, null);
        cache.put(key, value);
        return value;
    }

    public final boolean putBoolean(String key, boolean value) {
        checkKey(key);

        // The cache takes the new value before the commit and keeps it even when commit returns
        // false.
        cache.put(key, value);
        return preferences.edit().putBoolean(key, value).commit();
    }

    public final boolean putInt(String key, int value) {
        checkKey(key);

        cache.put(key, value);
        return preferences.edit().putInt(key, value).commit();
    }

    public final boolean putLong(String key, long value) {
        checkKey(key);

        cache.put(key, value);
        return preferences.edit().putLong(key, value).commit();
    }

    public final boolean putString(String key, String value) {
        checkKey(key);

        cache.put(key, value);
        return preferences.edit().putString(key, value).commit();
    }

    public final boolean putStringSet(String key, Set<String> value) {
        checkKey(key);

        cache.put(key, value);
        return preferences.edit().putStringSet(key, value).commit();
    }

    public final boolean remove(String key) {
        checkKey(key);

        cache.remove(key);
        return preferences.edit().remove(key).commit();
    }

    private void clearCache() {
        cache.clear();
        // apply clears the in-memory preferences at once and writes to disk asynchronously, so
        // reads right after clearAll already see defaults.
        preferences.edit().clear().apply();
    }

    public static void clearAll() {
        ACCOUNT.clearCache();
        SETTING.clearCache();
        PROFILE.clearCache();
        OTHER.clearCache();
    }

    private void checkKey(String key) {
        // An unknown key maps to null, which never equals this. A key of another scope also
        // throws, e.g. ACCOUNT.getString("textSize", null) throws because textSize belongs to
        // SETTING.
        if (this != PreferenceKeys.scopeByKey.get(key)) {
            throw new IllegalArgumentException("This key does not belong to this shared preference");
        }
    }
}
