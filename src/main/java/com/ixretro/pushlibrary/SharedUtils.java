/*
 * One private preferences file holding strings, opened from the context on each call; a key never
 * written reads as the empty string.
 */
package com.ixretro.pushlibrary;

import android.content.Context;

/**
 * Small string store of the TOCO push client (e.g. its DPS token), in its own preferences file.
 */
public class SharedUtils {
    private static final String PREFS_NAME = "toco_push";

    /**
     * The stored value, or "" when none.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
