/*
 * Shows toasts from any thread. Calls off the main thread are posted to a Handler on the main
 * looper. Every toast is built and shown on the main thread, and the one shared sToast is
 * cancelled before the next is created. The public methods differ only in where they place the
 * toast and how long it stays.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts for the whole app; callable from any thread. A new toast replaces the one still on
 * screen, so repeated messages don't queue up.
 */
public class ToastUtil {

    /**
     * Bound to the main looper at class load, so posts run on the UI thread whichever thread first
     * used the class.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last toast created. Only show reads or writes it, and only on the main thread, so no
     * locking is needed.
     */
    private static Toast sToast;

    public static void showToast(Context context, String msg) {
        show(context, msg, 0, Toast.LENGTH_SHORT);
    }

    /**
     * Failure and success messages are shown in the middle of the screen.
     */
    public static void showFailToast(Context context, String msg) {
        show(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(Context context, String msg) {
        show(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int gravity, int duration) {
        show(context, msg, gravity, duration);
    }

    /**
     * gravity 0 keeps the system's default placement.
     */
    private static void show(Context context, final String msg, final int gravity, final int duration) {
        // A fragment's context is null once it is detached; there is nothing to show then.
        if (context == null) return;
        // The application context is used so a queued or visible toast never holds on to an
        // activity.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The repost runs on the main looper, so the check above passes the second time and
            // the toast is shown there.
            sMainHandler.post(() -> show(appContext, msg, gravity, duration));
            return;
        }
        if (sToast != null) {
            // Cancelling first makes the new message replace the old one at once instead of
            // waiting in line.
            sToast.cancel();
        }
        sToast = Toast.makeText(appContext, msg, duration);
        if (gravity != 0) {
            sToast.setGravity(gravity, 0, 0);
        }
        sToast.show();
    }
}
