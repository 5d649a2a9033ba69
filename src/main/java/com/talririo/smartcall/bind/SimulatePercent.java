/*
 * Drives a made-up progress value with a main-thread Handler: one Runnable reschedules itself
 * every second, or every 30 ms once boosted, and reports each new value to the OnAction listener
 * until it reaches 100.
 */
package com.talririo.smartcall.bind;

import android.os.Handler;
import android.os.Looper;

/**
 * A made-up progress for work that reports none (a device flashing its firmware): the percentage
 * climbs quickly at first and ever slower, stopping at 99 until {@link #boost()} runs it up to 100
 * and reports done. Callbacks come on the main thread.
 */
public class SimulatePercent {
    private static final long TICK = 1000;
    private static final long BOOST_TICK = 30;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAction onAction;
    private int percent;
    private boolean boosting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (boosting) {
                percent = Math.min(100, percent + 5);
            } else if (percent < 99) {
                // a tenth of what is left, at least 1
                percent = Math.min(99, percent + Math.max(1, (99 - percent) / 10));
            }
            if (onAction != null) onAction.actionPercent(percent);
            // At 99 without a boost the value stops changing, but ticks keep coming each second
            // and report 99 again; only boost gets here, e.g. 90 reaches 100 in two 30 ms ticks.
            if (percent >= 100) {
                if (onAction != null) onAction.actionDone();
                return;
            }
            handler.postDelayed(this, boosting ? BOOST_TICK : TICK);
        }
    };

    public void setOnAction(OnAction onAction) {
        this.onAction = onAction;
    }

    /** Starts again from 0. */
    public void start() {
        stop();
        percent = 0;
        handler.postDelayed(tick, TICK);
    }

    public void stop() {
        boosting = false;
        handler.removeCallbacks(tick);
    }

    /** The work is done: run quickly to 100, then actionDone. */
    public void boost() {
        handler.removeCallbacks(tick);
        boosting = true;
        handler.post(tick);
    }

    public interface OnAction {
        void actionDone();

        void actionPercent(int percent);
    }
}
