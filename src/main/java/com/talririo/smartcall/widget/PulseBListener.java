/*
 * Closes the pulse loop with PulseAListener: each end of pulse B starts pulse A and a ripple
 * again, so the two pulses alternate until running is false at an end.
 */
package com.talririo.smartcall.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When a DoorbellCallView's pulse B ends, starts pulse A again with a new ripple, while the view
 * still runs its animations.
 */
public class PulseBListener extends AnimatorListenerAdapter {
    private final DoorbellCallView view;

    public PulseBListener(DoorbellCallView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.running) {
            view.startPulseA();
            view.startRipple();
        }
    }
}
