/*
 * Fills a fixed dialog layout from an OssEvent and shows it; show(event) sets the text, button
 * label and banner, then binds the confirm button to open event.eventUrl in WebViewActivity.
 */
package com.talririo.smartcall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.entity.OssEvent;

/**
 * Cloud-storage promotion popup: banner image, text and a confirm button that opens the
 * promotion page; the close button only dismisses.
 */
public class ActivityNotifyDialog extends Dialog {
    private final Context mContext;
    private final ImageView mBanner;
    private final TextView mContent;
    private final Button mConfirm;

    public ActivityNotifyDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        // Touching outside does not close it; the back key still cancels it, as with any
        // cancelable Dialog.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_activity_notify, null);
        mBanner = view.findViewById(R.id.activity_notify_banner);
        mContent = view.findViewById(R.id.activity_notify_content);
        mConfirm = view.findViewById(R.id.activity_notify_confirm);
        view.findViewById(R.id.activity_notify_close).setOnClickListener(v -> dismiss());
        setContentView(view);
    }

    public void show(final OssEvent event) {
        mContent.setText(event.content);
        // An empty label keeps the button's current text.
        if (!TextUtils.isEmpty(event.confirmText)) {
            mConfirm.setText(event.confirmText);
        }
        // With no image URL the banner is left as it was; with one, the placeholder shows until
        // Glide has loaded the image.
        if (!TextUtils.isEmpty(event.imageUrl)) {
            Glide.with(mContext).load(event.imageUrl)
                    .placeholder(R.drawable.activity_notify_banner_default)
                    .into(mBanner);
        }
        // The listener is set anew on every show, so the button always opens the latest event's
        // page.
        mConfirm.setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed first; an event without a URL just closes it.
            if (TextUtils.isEmpty(event.eventUrl)) return;
            // NEW_TASK lets the start work when mContext is not an Activity.
            Intent intent = new Intent(mContext, WebViewActivity.class)
                    .putExtra("web_url", event.eventUrl)
                    .putExtra("page_title", event.content)
                    .putExtra("muti_page", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
        show();
    }
}
