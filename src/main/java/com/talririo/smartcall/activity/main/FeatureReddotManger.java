/*
 * Keeps one boolean per side-menu entry in a private preferences file. hasFeatureForType reads it,
 * addNewFeature sets it and hideFeatureInApp clears it. Until something is written for an entry,
 * the entry's newByDefault value decides.
 */
package com.talririo.smartcall.activity.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.talririo.smartcall.utils.ContextUtils;

/**
 * Red dots of the side-menu entries. Each entry keeps a "new" flag in the preferences: an entry
 * that arrived with the app shows its dot until the user first opens it; the cloud-storage offers
 * dot shows only after addNewFeature (a new offer was found) and until the offers page is opened.
 */
public class FeatureReddotManger {

    /**
     * The name of the preferences file. Changing it would bring back every default dot.
     */
    private static final String PREF_NAME = "feature_reddot";

    public enum FeatrueEvent {
        OSS_ACTIVITY(false),
        FACE_MANAGER_ITEM(true),
        ACCESS_MANAGER_ITEM(true),
        SETING_ITEM(true),
        MORE_SERVICE_ITEM(true),
        FEED_BACK(true);

        /** Whether the dot shows before anything was recorded for the entry. */
        final boolean newByDefault;

        FeatrueEvent(boolean newByDefault) {
            this.newByDefault = newByDefault;
        }
    }

    /**
     * The preferences are fetched on each call through the app context, so no Activity is held.
     */
    private static SharedPreferences prefs() {
        return ContextUtils.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void addNewFeature(FeatrueEvent event) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // hasFeatureForType call right after already sees true.
        prefs().edit().putBoolean(event.name(), true).apply();
    }

    public static boolean hasFeatureForType(FeatrueEvent event) {
        // The key is the enum constant's name, so renaming a constant makes that entry fall back
        // to its default.
        return prefs().getBoolean(event.name(), event.newByDefault);
    }

    /**
     * Once false is written, the default no longer counts, so a shipped entry's dot never comes
     * back unless addNewFeature runs.
     */
    public static void hideFeatureInApp(FeatrueEvent event) {
        prefs().edit().putBoolean(event.name(), false).apply();
    }
}
