/*
 * Thin wrappers over a private SharedPreferences file chosen by name on each call. Reads return
 * the given default when the key is missing. Writes use apply(), which updates the in-memory copy
 * at once and writes to disk in the background, so a read right after a save already sees the new
 * value.
 */
package com.galdano.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String prefsName, String key, String defaultValue) {
        return prefs(context, prefsName).getString(key, defaultValue);
    }

    public static void saveString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }

    /**
     * Throws ClassCastException if the key holds a value stored as another type.
     */
    public static long readLong(Context context, String prefsName, String key, long defaultValue) {
        return prefs(context, prefsName).getLong(key, defaultValue);
    }

    public static void saveLong(Context context, String prefsName, String key, long value) {
        prefs(context, prefsName).edit().putLong(key, value).apply();
    }

    public static void clearPreferencesByKey(Context context, String prefsName, String key) {
        prefs(context, prefsName).edit().remove(key).apply();
    }
}
