/*
 * Runs one self-rescheduling Runnable on the view's message queue. start records a base time and
 * begins the loop. Each pass writes either the tip or the elapsed time. stop, or detaching the
 * view, removes the pending pass. A startTime of -1 means not recording and also ends the loop at
 * its next pass.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Recording timer: shows "● mm:ss" from start() until stop(), ticking every second. A tip set
 * meanwhile is shown for two seconds in place of the time.
 */
public class RecordTimeView extends TextView {
    private static final long TIP_SHOWN_MS = 2000;
    private long startTime = -1;
    private long tipUntil;
    private String tip;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (startTime < 0) return;
            if (tip != null && SystemClock.elapsedRealtime() < tipUntil) {
                setText(tip);
            } else {
                // Whole seconds: 125,400 ms gives 125, shown as 02:05.
                long s = getRecordTime() / 1000;
                setText(String.format(Locale.US, "\u25CF %02d:%02d", s / 60, s % 60));
            }
            // Polling every 500 ms keeps the shown second within half a second of the real one.
            postDelayed(this, 500);
        }
    };

    public RecordTimeView(Context context) {
        super(context);
    }

    public RecordTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        tip = null;
        // Drops any pending pass first, so calling start twice does not run two loops.
        removeCallbacks(tick);
        tick.run();
    }

    public void stop() {
        startTime = -1;
        removeCallbacks(tick);
        setText("");
    }

    /**
     * Milliseconds since start(), 0 when not recording.
     */
    public long getRecordTime() {
        return startTime < 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }

    public void setTips(String tips) {
        tip = tips;
        tipUntil = SystemClock.elapsedRealtime() + TIP_SHOWN_MS;
        // Shown at once, even while not recording; a running loop replaces it with the time once
        // tipUntil has passed.
        setText(tips);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the view is attached again, the time is not shown until start is called.
        removeCallbacks(tick);
    }
}
