/*
 * Runs a three-button dialog. The caller's two listeners are stored in fields, and a hide flag is
 * kept so hideSettingBtn works whether it is called before or after the layout exists.
 */
package com.talririo.smartcall.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talririo.jiafeigou.R;

/**
 * Long-press menu of a list row: "Settings" and "Delete" (each runs the listener given to
 * setListenter) and "Cancel".
 */
public class HomeMenuDialog extends Dialog {

    /**
     * Either listener may be null. A null listener makes its button only dismiss the dialog.
     */
    private View.OnClickListener mSettingListener;
    private View.OnClickListener mDeleteListener;
    private boolean mHideSetting;

    public HomeMenuDialog(Context context) {
        super(context);
    }

    /**
     * The flag is kept for onCreate. The view is also hidden here if the layout already exists,
     * which covers calls made after show.
     */
    public void hideSettingBtn() {
        mHideSetting = true;
        View setting = findViewById(R.id.menu_setting);
        if (setting != null) {
            setting.setVisibility(View.GONE);
        }
    }

    /**
     * The listeners are read when a button is clicked, so they may be set before or after show.
     */
    public void setListenter(View.OnClickListener settingListener, View.OnClickListener deleteListener) {
        mSettingListener = settingListener;
        mDeleteListener = deleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_menu);
        View setting = findViewById(R.id.menu_setting);
        setting.setVisibility(mHideSetting ? View.GONE : View.VISIBLE);
        // A given listener replaces dismissal, so it must dismiss the dialog itself if the menu
        // should close.
        setting.setOnClickListener(v -> {
            if (mSettingListener != null) {
                mSettingListener.onClick(v);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.menu_delete).setOnClickListener(v -> {
            if (mDeleteListener != null) {
                mDeleteListener.onClick(v);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }
}
