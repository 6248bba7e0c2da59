package com.norvirex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One preferences file, read and written by key. */
public class PreferenceUtil {
    private final SharedPreferences preferences;

    private PreferenceUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceUtil getInstance(Context context, String name) {
        return new PreferenceUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
