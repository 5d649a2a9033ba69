/*
 * Checks that AppBackgroundChecker counts started activities: the app is in the background only
 * after the last one stops, and the listener hears each change.
 */
package com.talririo.smartcall.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppBackgroundCheckerTest {

    @Test
    public void foregroundUntilTheLastStartedActivityStops() {
        AppBackgroundChecker checker = AppBackgroundChecker.getInstance();
        checker.init(RuntimeEnvironment.getApplication());
        // Login runs before any screen is up, so the app counts as in the foreground.
        assertFalse(checker.isBackground());

        // A one-element array lets the lambda record the last value it was given.
        boolean[] last = new boolean[1];
        checker.addAppBackgroundListener(background -> last[0] = background);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // With two activities started, stopping one still leaves the other, so the app stays in
        // the foreground.
        first.pause().stop();
        assertFalse(checker.isBackground());
        second.pause().stop();
        assertTrue(checker.isBackground());
        assertTrue(last[0]);
        // Restarting the stopped activity flips the app back to the foreground and tells the
        // listener false.
        second.start();
        assertFalse(checker.isBackground());
        assertFalse(last[0]);
    }
}
