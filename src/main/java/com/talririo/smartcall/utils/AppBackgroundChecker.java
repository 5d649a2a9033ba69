/*
 * Follows activity start and stop callbacks from the Application to keep one background flag, and
 * tells listeners when it flips. init must be called once with the Application; until then the
 * answer is only the default. Listeners run on the main thread, inside the start or stop callback.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the background: it is when none of its activities is started.
 * It answers "foreground" until the first activity stops, because init runs on a pool thread and
 * may come after the first activity has started (login is skipped while in the background).
 */
public class AppBackgroundChecker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final AppBackgroundChecker sInstance = new AppBackgroundChecker();

    /**
     * Copy-on-write, so listeners can be added from any thread while a change is being delivered.
     */
    private final CopyOnWriteArrayList<AppBackgroundListener> mListeners = new CopyOnWriteArrayList<>();
    // Started activities; an activity started before init is missing here, which is why stops
    // only check for an empty set instead of counting down.
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Volatile because isBackground may be read off the main thread.
     */
    private volatile boolean mBackground = false;
    private boolean mInited = false;

    public interface AppBackgroundListener {
        void onAppBackgroundStateChanged(boolean inBackground);
    }

    private AppBackgroundChecker() {
    }

    public static AppBackgroundChecker getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        // A second registration would deliver every callback twice.
        if (mInited) return;
        mInited = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addAppBackgroundListener(AppBackgroundListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public boolean isBackground() {
        return mBackground;
    }

    private void setBackground(boolean background) {
        // Listeners hear only real changes, never a repeat of the current state.
        if (mBackground == background) return;
        mBackground = background;
        for (AppBackgroundListener listener : mListeners) {
            listener.onAppBackgroundStateChanged(background);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities.add(activity);
        // Any start means foreground at once.
        setBackground(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init is not in the set; removing it changes nothing.
        mStartedActivities.remove(activity);
        // A rotation stops and restarts the activity: not a trip to the background.
        if (mStartedActivities.isEmpty() && !activity.isChangingConfigurations()) {
            setBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
