/*
 * Keeps a strongly held list of the activities that callers register with addActivity. The finish
 * methods take them off the list and finish them, and isActivityTop reads the last entry.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stack of the app's open activities, in the order they were added (last = top). Activities
 * that finished on their own are dropped from it before each use.
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Pruning first keeps the list free of activities that are already finishing or destroyed.
        prune();
        // Re-adding moves an activity to the top instead of listing it twice.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        mActivities.remove(activity);
        // finish() is skipped for an activity that is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from mActivities, which would throw
        // ConcurrentModificationException on the live list.
        for (Activity activity : new ArrayList<>(mActivities)) {
            // Exact class match, so subclasses are not included.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every open activity except those of the class.
     */
    public synchronized void finishAllOtherActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Whether the top open activity has this class name.
     */
    public synchronized boolean isActivityTop(String className) {
        // Pruning first means a top activity that is finishing does not count.
        prune();
        if (mActivities.isEmpty()) return false;
        return mActivities.get(mActivities.size() - 1).getClass().getName().equals(className);
    }

    private void prune() {
        Iterator<Activity> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
