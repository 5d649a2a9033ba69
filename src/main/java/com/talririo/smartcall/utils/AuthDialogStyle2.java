/*
 * Shows a title-only confirmation dialog that cannot be dismissed by touching outside it. Tapping
 * ok runs the callback and then closes the dialog, while the cancel image only closes it, so the
 * callback does not run. A new dialog is built and shown on each call, and nothing is kept between
 * calls.
 */
package com.talririo.smartcall.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

import permissions.dispatcher.PermissionRequest;

public class AuthDialogStyle2 {
    public static void show(Context context, PermissionRequest request, String title, Callback callback) {
        final Dialog dialog = new Dialog(context, R.style.func_custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // set the custom dialog components - text, image and button
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View dialogView = layoutInflater.inflate(R.layout.auth_dialog_style2, null);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        TextView titleTv = (TextView) dialogView.findViewById(com.bytedance.R.id.title);
        titleTv.setText(title);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.cancel);

        // The callback runs before dismiss, so it executes while the dialog is still showing.
        ok.setOnClickListener(v -> {
            callback.onCallback();
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(dialogView);
        dialog.show();
    }

    public interface Callback {
        void onCallback();
    }
}
