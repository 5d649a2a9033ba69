/*
 * Hides an activity's soft keyboard by handing the window's decor view, the root of its view tree,
 * to ViewUtils.hideImm.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;

public class SoftkeyboardUtils {

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void closeInoutDecorView(Activity activity) {
        ViewUtils.hideImm(activity.getWindow().getDecorView());
    }
}
