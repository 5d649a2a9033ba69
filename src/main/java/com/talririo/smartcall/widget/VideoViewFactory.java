/*
 * The constructor picks a view class from the type code and wires one touch listener. For a
 * panorama view, that listener feeds taps to a GestureDetector and still passes every event to the
 * view's own handling. For a plain view, all events go to the listener. The other methods act only
 * when the view is a CommonPanoramicView and do nothing on a plain TextureView, except layout and
 * snapshots, which work for both. The listener set with setVideoEventListener receives snapshots,
 * taps and touches, and onDestroy clears it before releasing a panorama view.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import com.talririo.panorama.CameraParam;
import com.talririo.panorama.CommonPanoramicView;
import com.talririo.panorama.Panoramic360View;
import com.talririo.panorama.Panoramic360ViewRS;

/**
 * Makes the view a device's video is drawn into: a plain TextureView for ordinary cameras, or a
 * panorama view for fisheye lenses (round or "fish tank"), and gives one API over both for
 * snapshots, mount mode, lens parameters and touch events.
 */
public class VideoViewFactory {
    /**
     * View type codes for the constructor: 1 and 2 pick the two panorama views, and any other
     * value, 0 included, picks a plain TextureView.
     */
    public static final int VIEW_TYPE_RECTANGLE_0 = 0;
    public static final int VIEW_TYPE_ROUND_1 = 1;
    public static final int VIEW_TYPE_RS_2 = 2;

    public enum MountMode {TOP, WALL}

    private final int viewType;
    private final TextureView view;
    /**
     * Null until setVideoEventListener is called, and null again after onDestroy. With it null,
     * touches go to the view's own handling, and snapshots are not taken.
     */
    private VideoEventListener listener;

    public VideoViewFactory(Context context, int viewType) {
        this.viewType = viewType;
        if (viewType == VIEW_TYPE_ROUND_1) {
            view = new Panoramic360View(context);
        } else if (viewType == VIEW_TYPE_RS_2) {
            view = new Panoramic360ViewRS(context);
        } else {
            view = new TextureView(context);
        }
        // A plain view hands every touch to the listener (pinch and pan are done there); a
        // panorama pans itself and only reports taps.
        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onSingleTap(e.getX(), e.getY());
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            // Returning false lets the view handle the event itself, so a panorama still pans when
            // no listener is set.
            if (listener == null) return false;
            if (view instanceof CommonPanoramicView) {
                // The detector sees every event so it can confirm single taps. The view's own
                // onTouchEvent then still gets the same event for panning, and the event is
                // consumed.
                taps.onTouchEvent(event);
                v.onTouchEvent(event);
                return true;
            }
            // The plain view does nothing with touches itself, so the listener's answer decides
            // whether the event is consumed.
            return listener.onTouch(v, event);
        });
    }

    public int getViewType() {
        return viewType;
    }

    public TextureView getView() {
        return view;
    }

    public void configV360(CameraParam param) {
        if (view instanceof CommonPanoramicView) {
            ((CommonPanoramicView) view).setCameraParam(param);
        }
    }

    public void setMountMode(MountMode mode) {
        if (view instanceof CommonPanoramicView) {
            ((CommonPanoramicView) view).setMountMode(mode == MountMode.WALL
                    ? CommonPanoramicView.MountMode.WALL : CommonPanoramicView.MountMode.TOP);
        }
    }

    /**
     * Called after a rotation: the view lays itself out again for the new size.
     */
    public void detectOrientationChange() {
        view.requestLayout();
    }

    /**
     * Shows a still picture (a panorama photo) in a panorama view.
     */
    public void loadImage(Bitmap bitmap) {
        if (view instanceof CommonPanoramicView) {
            ((CommonPanoramicView) view).loadImage(bitmap);
        }
    }

    /**
     * Takes the picture now shown, at w x h when both are known, and hands it to the listener
     * with save (true: save it as a photo, false: keep it as the cover). Nothing is drawn yet
     * gives a null picture.
     */
    public void takeSnapshot(boolean save, int w, int h) {
        // Without a listener there is no one to give the picture to, so nothing is captured.
        if (listener == null) return;
        Bitmap bitmap = null;
        // isAvailable() is false until the view's SurfaceTexture exists; in that case the listener
        // receives null.
        if (view.isAvailable()) {
            // getBitmap(w, h) gives a picture scaled to that size; otherwise it is the view's own
            // size.
            bitmap = w > 0 && h > 0 ? view.getBitmap(w, h) : view.getBitmap();
        }
        // The same capture goes to a different callback depending on the kind of view.
        if (view instanceof CommonPanoramicView) {
            listener.onSnapshot(bitmap, save);
        } else {
            listener.onTakeSnapshot(bitmap, save);
        }
    }

    public void setVideoEventListener(VideoEventListener listener) {
        this.listener = listener;
    }

    public void onDestroy() {
        // Cleared first, so no callback reaches the old listener while the panorama view is
        // released.
        listener = null;
        if (view instanceof CommonPanoramicView) {
            ((CommonPanoramicView) view).onDestroy();
        }
    }

    public interface VideoEventListener {
        /**
         * A panorama picture; its uncovered corners are transparent.
         */
        void onSnapshot(Bitmap bmp, boolean save);

        /**
         * A plain video picture.
         */
        void onTakeSnapshot(Bitmap bmp, boolean save);

        void onSingleTap(float x, float y);

        boolean onTouch(android.view.View view, MotionEvent event);
    }
}
