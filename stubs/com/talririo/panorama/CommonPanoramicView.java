// Stand-in for the vendor panorama renderer (com.talririo.panorama, a native GL library), which no registry here serves.
package com.talririo.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A panorama view that shows its source picture as it is (no dewarping): the picture given to
 * loadImage is drawn fitted into the view whenever the surface is ready. The mount mode and the
 * lens parameters change nothing here.
 */
public class CommonPanoramicView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum MountMode {TOP, WALL}

    private Bitmap image;

    public CommonPanoramicView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setMountMode(MountMode mode) {
        drawImage();
    }

    public void setCameraParam(CameraParam param) {
    }

    public void loadImage(Bitmap bitmap) {
        image = bitmap;
        drawImage();
    }

    public void onResume() {
        drawImage();
    }

    public void onPause() {
    }

    public void onDestroy() {
        image = null;
    }

    private void drawImage() {
        Bitmap bmp = image;
        if (bmp == null || !isAvailable()) return;
        Canvas canvas = lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        int w = canvas.getWidth(), h = canvas.getHeight();
        float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        int dw = (int) (bmp.getWidth() * scale), dh = (int) (bmp.getHeight() * scale);
        int left = (w - dw) / 2, top = (h - dh) / 2;
        canvas.drawBitmap(bmp, null, new Rect(left, top, left + dw, top + dh), null);
        unlockCanvasAndPost(canvas);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawImage();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        drawImage();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
