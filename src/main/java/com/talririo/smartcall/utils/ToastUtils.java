/*
 * Lets code without a Context show string resources as toasts. init must run once, for example at
 * application start, to store the application context. After that, showToast looks up the text and
 * hands it to ToastUtil.
 */
package com.talririo.smartcall.utils;

import android.content.Context;

/**
 * Context-less toasts: keeps the application context given to init and shows through ToastUtil.
 */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        // Only the application context is kept, so a static field never holds an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Does nothing until init has run.
     */
    public static void showToast(int resId) {
        if (sContext == null) return;
        ToastUtil.showToast(sContext, sContext.getString(resId));
    }
}
