/*
 * Stores named boolean flags in the private "config_pref" SharedPreferences file. Each call opens
 * the file again through getPrefs, so this class keeps no state of its own.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain boolean flags by name (e.g. the consent flag "isAgree" of the splash screen), kept in the
 * same preference file as {@link PreferenceUtil}.
 */
public class PreferencesUtils {
    private static final String PREF_NAME = "config_pref";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false, so a flag starts out unset.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
