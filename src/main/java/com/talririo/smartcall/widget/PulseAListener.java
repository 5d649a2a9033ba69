/*
 * One half of the pulse loop with PulseBListener: each end of pulse A starts pulse B and a ripple.
 * The loop ends once the view's running flag is false when an animation ends.
 */
package com.talririo.smartcall.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When a DoorbellCallView's pulse A ends, starts pulse B with a new ripple, while the view still
 * runs its animations.
 */
public class PulseAListener extends AnimatorListenerAdapter {
    private final DoorbellCallView view;

    public PulseAListener(DoorbellCallView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.running) {
            view.startPulseB();
            view.startRipple();
        }
    }
}
