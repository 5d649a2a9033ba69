/*
 * Two static helpers, one for a fragment transaction and one for checking whether an activity is
 * still alive.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talririo.jiafeigou.R;

public class ActivityUtils {

    /**
     * Adds the fragment over the container, sliding in from the right, on the back stack: back or
     * popBackStack slides it out again.
     */
    public static void addFragmentSlideInFromRight(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // Enter slides in and pop exit slides out; the other two have no animation.
        // commitAllowingStateLoss does not throw after the state is saved, but the add is lost if
        // that state is restored.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right)
                .add(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * True when the activity is null, finishing or destroyed, i.e. no longer usable for UI work.
     */
    public static boolean isDestory(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
