/*
 * Wraps one private shared-preferences file, named by the caller, with typed getters and setters.
 * Each getInstance call builds a new wrapper, but the wrappers share the file's data. Each put
 * commits one key with apply, so a later get sees the value at once while the disk write happens
 * in the background.
 */
package com.norvirex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed access to one shared preferences file. */
public class PreferenceUtil {
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context, String name) {
        // The application context is used so that the wrapper never keeps an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context, String name) {
        return new PreferenceUtil(context, name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as 0.
     */
    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as "", not null.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A number kept as its text (putString), or 0 when there is none. */
    public double getDouble(String key) {
        // A number saved as "12.5" reads back as 12.5. Text that is not a number makes parseDouble
        // throw NumberFormatException.
        String value = getString(key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
