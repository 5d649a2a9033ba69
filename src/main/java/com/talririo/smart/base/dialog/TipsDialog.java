/*
 * Shows a plain AlertDialog with one OK button, no title and no callback.
 */
package com.talririo.smart.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message with one button that closes it.
 */
public class TipsDialog {

    /**
     * Nothing is shown once the activity is finishing: its window is about to go.
     */
    public static void showCommonTipsDialog(String msg, Activity activity) {
        // A null activity is skipped as well.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null listener leaves the button with its default action of closing the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
