/*
 * Runs a rename dialog. It takes the current name and a title at construction, shows them when
 * created, and on confirm passes the trimmed text to the listener set through
 * setOnConfirmListener. A blank entry keeps the dialog open.
 */
package com.talririo.smartcall.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

/**
 * Asks for a new name, prefilled with the current one. Confirm hands the trimmed name to the
 * listener and closes; an empty name is not accepted.
 */
public class RenameDialog extends Dialog {

    public interface Request {
        void callback(String name);
    }

    private final String mCurrent;
    private final String mTitle;
    private Request mListener;

    /**
     * Without a title, the main_rename string is used.
     */
    public RenameDialog(Context context, String current) {
        this(context, current, context.getString(R.string.main_rename));
    }

    public RenameDialog(Context context, String current, String title) {
        super(context);
        // A null name becomes "", so setText and setSelection in onCreate never get null.
        mCurrent = current == null ? "" : current;
        mTitle = title;
    }

    public void setOnConfirmListener(Request listener) {
        mListener = listener;
    }

    /** Lets the dialog span the width of the given screen. */
    public void setFullScreen(Activity activity) {
        // The width is set to the screen's pixel width and the height wraps the content.
        getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename);
        ((TextView) findViewById(R.id.rename_title)).setText(mTitle);
        EditText input = findViewById(R.id.rename_input);
        input.setText(mCurrent);
        // The cursor is placed after the current name, so typing adds to it.
        input.setSelection(mCurrent.length());
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // The text is trimmed first, so "  " counts as empty: nothing is called and the dialog
            // stays open.
            String name = input.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Without a listener, confirm still closes the dialog, and the name is dropped.
            if (mListener != null) {
                mListener.callback(name);
            }
            dismiss();
        });
    }
}
