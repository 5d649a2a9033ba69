/*
 * Builds and starts the flash inside the constructor, so creating an instance is the whole call
 * and nothing needs to be kept.
 */
package com.talririo.smartcall.activity.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The camera-shutter flash shown when a snapshot is saved: a white layer over root that fades
 * out in 400 ms and removes itself. It plays as soon as it is made.
 */
public class ShotPhotoAnimation {

    public ShotPhotoAnimation(Context ctx, ViewGroup root) {
        View flash = new View(ctx);
        flash.setBackgroundColor(Color.WHITE);
        // Added last, so it sits over root's other children and is sized to fill root.
        root.addView(flash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        flash.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view when the fade ends keeps repeated snapshots from piling up
                // white layers.
                root.removeView(flash);
            }
        }).start();
    }
}
