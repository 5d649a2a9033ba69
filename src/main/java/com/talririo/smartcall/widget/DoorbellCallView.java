/*
 * Builds a doorbell-call graphic from an inflated layout with a background image, a circle image
 * and a head picture, and animates them with property animators. startAnimations pulses the
 * background from scale 1.1 down to 1 and back over 600 ms, and plays one ripple in which the
 * circle doubles in size while fading out over 1200 ms. The pulse sets carry listeners built with
 * this view, and pulse B starts only through startPulseB. stopAnimations and cancelAnimations end
 * whichever sets are running, and hide ends them and then fades all three images out.
 */
package com.talririo.smartcall.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talririo.jiafeigou.R;

public class DoorbellCallView extends RelativeLayout {
    private ImageView circleView;
    private ImageView backgroundView;
    protected CircleImageView headPic;
    private AnimatorSet pulseSetA, circleAnimSet, pulseSetB;
    /**
     * Starts as true and is cleared only by stopAnimations; cancelAnimations leaves it unchanged.
     */
    boolean running = true;

    public DoorbellCallView(Context context) {
        this(context, null);
    }

    public DoorbellCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorbellCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this layout itself, so the three lookups below must run after it.
        inflate(context, R.layout.view_doorbell_call, this);
        circleView = (ImageView) findViewById(R.id.doorbell_circle);
        backgroundView = (ImageView) findViewById(R.id.doorbell_background);
        headPic = (CircleImageView) findViewById(R.id.doorbell_headpic);
    }

    final void startPulseA() {
        ObjectAnimator pulseAScaleX = ObjectAnimator.ofFloat(backgroundView, "scaleX", 1.1f, 1, 1.1f);
        ObjectAnimator pulseAScaleY = ObjectAnimator.ofFloat(backgroundView, "scaleY", 1.1f, 1, 1.1f);

        pulseSetA = new AnimatorSet();
        pulseSetA.setDuration(600);
        pulseSetA.playTogether(pulseAScaleX, pulseAScaleY);
        pulseSetA.addListener(new PulseAListener(this));
        pulseSetA.start();

    }

    final void startPulseB()
    {
        ObjectAnimator pulseBScaleX = ObjectAnimator.ofFloat(backgroundView, "scaleX", 1.1f, 1, 1.1f);
        ObjectAnimator pulseBScaleY = ObjectAnimator.ofFloat(backgroundView, "scaleY", 1.1f, 1, 1.1f);

        pulseSetB = new AnimatorSet();
        pulseSetB.setDuration(600);
        pulseSetB.playTogether(pulseBScaleX, pulseBScaleY);
        pulseSetB.addListener(new PulseBListener(this));
        pulseSetB.start();

    }

    final void startRipple() {
        // There is no listener and no repeat, so each call runs one 1200 ms ripple that grows from
        // 1x to 2x while alpha falls from 1 to 0.
        ObjectAnimator rippleScaleX = ObjectAnimator.ofFloat(circleView, "scaleX", 1, 2);
        ObjectAnimator rippleScaleY = ObjectAnimator.ofFloat(circleView, "scaleY", 1, 2);
        ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(circleView, "alpha", 1, 0f);
        circleAnimSet = new AnimatorSet();
        circleAnimSet.setDuration(1200);
        circleAnimSet.playTogether(rippleScaleX, rippleScaleY, rippleAlpha);
        circleAnimSet.start();
    }

    public void stopAnimations()
    {
         // Cleared before the sets are ended, so it is already false when end() delivers end
         // callbacks to the listeners added in startPulseA and startPulseB. The references are
         // kept, so the sets stay non-null afterwards.
         running = false;
        if (pulseSetA != null && pulseSetA.isRunning()) {
            pulseSetA.end();
        }
        if (circleAnimSet != null && circleAnimSet.isRunning()) {
            circleAnimSet.end();
        }
        if (pulseSetB != null && pulseSetB.isRunning()) {
            pulseSetB.end();
        }
    }

    public void fadeOut() {
        // Each fade starts at alpha 1 whatever the current value is, so a circle partway through
        // its ripple fade first jumps back to fully opaque.
        ObjectAnimator.ofFloat(headPic, "alpha", 1, 0).setDuration(200).start();
        ObjectAnimator.ofFloat(circleView, "alpha", 1, 0).setDuration(200).start();
        ObjectAnimator.ofFloat(backgroundView, "alpha", 1, 0).setDuration(200).start();
    }

    public void cancelAnimations() {
            // Only a set that is still running is ended and nulled; a set that already finished
            // keeps its reference.
            if (pulseSetA != null && pulseSetA.isRunning()) {
                pulseSetA.end();
                pulseSetA = null;
            }
            if (circleAnimSet != null && circleAnimSet.isRunning()) {
                circleAnimSet.end();
                circleAnimSet = null;
            }
            if (pulseSetB != null && pulseSetB.isRunning()) {
                pulseSetB.end();
                pulseSetB = null;
            }
    }

    public void startAnimations(){
        startPulseA();
        startRipple();
    }

    public void hide()
    {
        // Stopping first ends the ripple's own alpha animation before fadeOut starts a second
        // alpha animation on the same circle.
        stopAnimations();
        fadeOut();
    }
}
