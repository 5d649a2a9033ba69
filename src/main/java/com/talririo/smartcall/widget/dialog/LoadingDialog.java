/*
 * Keeps the message in mText so it can be set before the view exists, survives recreation through
 * the saved state, and is shown by applyText whenever both the text and the TextView are present.
 */
package com.talririo.smartcall.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;

/**
 * Progress spinner with an optional line of text (hidden when empty).
 */
public class LoadingDialog extends DialogFragment {

    private static final String KEY_TEXT = "text";

    private String mText;
    private TextView mTextView;

    /**
     * The fragment framework recreates dialogs through a public constructor with no arguments,
     * which is why the text is passed through a setter and the saved state instead.
     */
    public LoadingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.loading_Dialog);
        if (savedInstanceState != null) {
            // Restores the text saved by onSaveInstanceState when the fragment is recreated.
            mText = savedInstanceState.getString(KEY_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        mTextView = view.findViewById(R.id.loading_text);
        // Applies text set before the view was made, or restored from saved state.
        applyText();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so setText only stores the text until a new view is created.
        mTextView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; restoring it then gives null, and the line stays hidden.
        outState.putString(KEY_TEXT, mText);
    }

    /**
     * May be called before the dialog is shown; the text is applied when the view is made.
     */
    public void setText(String text) {
        mText = text;
        if (mTextView != null) {
            applyText();
        }
    }

    private void applyText() {
        mTextView.setText(mText);
        // An empty or null text removes the line entirely rather than leaving a blank gap.
        mTextView.setVisibility(TextUtils.isEmpty(mText) ? View.GONE : View.VISIBLE);
    }
}
