/*
 * Builds a custom Dialog from the auth_dialog_style2 layout, puts the message in its title view
 * and wires the two buttons. The cancel listener is the one place that cancels the request.
 */
package com.talririo.smartcall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

import permissions.dispatcher.PermissionRequest;

/**
 * Explains why a permission is needed. With a request (rationale), OK proceeds and cancel cancels
 * it. Without one (denied for good), OK opens the app's settings page so the user can grant it
 * there.
 */
public class AuthDialog {

    public static void show(final Activity activity, final PermissionRequest request, String message) {
        final Dialog dialog = new Dialog(activity, R.style.func_custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does nothing, so only the close icon or the back key can cancel.
        dialog.setCanceledOnTouchOutside(false);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.auth_dialog_style2, null);
        TextView titleTv = dialogView.findViewById(R.id.title);
        titleTv.setText(message);

        dialogView.findViewById(R.id.ok).setOnClickListener(v -> {
            // Unlike cancel, dismiss does not fire the cancel listener, so OK never also cancels
            // the request.
            dialog.dismiss();
            if (request != null) {
                request.proceed();
            } else {
                // The uri reads "package:<app package>", which opens this app's details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        // The close icon and the back key both cancel the request.
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (request != null) request.cancel();
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }
}
