/*
 * Keeps a quality index that always points at one of the three labels and shows the matching
 * string. A tap moves the index to the next label, wrapping around at the end, and only then tells
 * the listener. setMode changes the index and the text without any callback.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

/**
 * Stream quality button over the live video: shows the current mode (0 HD, 1 SD, 2 auto) and
 * steps to the next one on each tap, telling the listener the new index.
 */
public class Switcher extends TextView implements View.OnClickListener {
    private static final int[] LABELS = {R.string.video_quality_hd, R.string.video_quality_sd,
            R.string.video_quality_auto};
    /**
     * Indexes LABELS; setMode is the only code that changes it and never stores a value outside
     * 0..2.
     */
    private int mode = 0;
    private SwitcherListener listener;

    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        // Shows the label for the starting index 0 before any setMode call.
        setText(LABELS[mode]);
    }

    /**
     * Shows mode without telling the listener; values outside 0..2 are ignored.
     */
    public void setMode(int mode) {
        if (mode < 0 || mode >= LABELS.length) return;
        this.mode = mode;
        setText(LABELS[mode]);
    }

    public void setSwitcherListener(SwitcherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Wraps around: from index 2, (2 + 1) % 3 gives 0.
        setMode((mode + 1) % LABELS.length);
        // The listener gets the index that is already on screen, after the label has changed.
        if (listener != null) listener.switcher(this, mode);
    }

    public interface SwitcherListener {
        void switcher(View v, int index);
    }
}
