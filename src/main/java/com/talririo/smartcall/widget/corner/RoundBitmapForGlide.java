/*
 * Redraws a Glide source bitmap into a same-size ARGB_8888 bitmap with a chosen set of corners
 * rounded. A shader paints the source pixels, and the canvas first fills the central rectangle.
 * Then, side by side, it either fills an edge strip plus a quarter-circle wedge when that corner's
 * bit is set, or fills an edge strip extended over the corner square when it is not. The radius
 * and corner mask feed both hashCode and the disk cache key, so different settings cache
 * separately.
 */
package com.talririo.smartcall.widget.corner;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public abstract class RoundBitmapForGlide extends BitmapTransformation {

    private static final String TAG = "RoundBitmapForGlide";
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.RoundBitmapForGlide";
    /**
     * Encoded once with Glide's Key.CHARSET and written first into every disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Radius in pixels of the source bitmap; outWidth and outHeight are ignored, so a 200x100
     * source with radius 20 gets a central rectangle spanning 20..180 by 20..80.
     */
    int roundRadius;
    // 位标志: 1 左上角, 2 右上角, 4 右下角, 8 左下角
    int cornerTYpe = 15;

    public RoundBitmapForGlide(int r) {
        super();
        this.roundRadius = r;
    }

    public RoundBitmapForGlide(int r, int cornerType) {
        super();
        this.roundRadius = r;
        this.cornerTYpe = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Reuses a pooled bitmap of the source's exact size when one is available, and allocates a
        // new one only when the pool returns null.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Because result and source share dimensions, the shader samples the source pixel at the
        // same coordinates being drawn; CLAMP only matters at the edges.
        mPaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        //先画出中间的矩形
        mCanvas.drawRect(roundRadius, roundRadius, width - roundRadius, height - roundRadius, mPaint);

        //画出左边的矩形,再画出左上的圆角
        if ((this.cornerTYpe & 0x1) == 0x1) {
            // With the bit set, the strip stops at y = radius and the corner square is left to the
            // wedge below.
            mCanvas.drawRect(0, roundRadius, roundRadius, height - roundRadius, mPaint);
            // Sweeps 180° to 270° with useCenter true, giving a filled pie wedge centered at
            // (radius, radius) that rounds the top-left corner.
            mCanvas.drawArc(new RectF(0, 0, roundRadius * 2, roundRadius * 2), 180, 90, true, mPaint);
        } else {
            // With the bit cleared, the strip starts at y = 0, so the top-left square stays
            // square.
            mCanvas.drawRect(0, 0, roundRadius, height - roundRadius, mPaint);
        }
        //画出上面的矩形,再画出右上的圆角
        if ((this.cornerTYpe & 0x2) == 0x2) {
            mCanvas.drawRect(roundRadius, 0, width - roundRadius, roundRadius, mPaint);
            // Sweeps -90° to 0°, the quarter circle centered at (width - radius, radius).
            mCanvas.drawArc(new RectF(width - roundRadius * 2, 0, width, roundRadius * 2), -90, 90, true, mPaint);
        } else {
            // Extending to x = width covers the top-right square when that corner is not rounded.
            mCanvas.drawRect(roundRadius, 0, width, roundRadius, mPaint);
        }

        //画出下面的矩形,再画出左下的圆角
        if ((this.cornerTYpe & 0x8) == 0x8) {
            mCanvas.drawRect(roundRadius, height - roundRadius, width - roundRadius, height, mPaint);
            // Sweeps 90° to 180°, the wedge centered at (radius, height - radius).
            mCanvas.drawArc(new RectF(0, height - roundRadius * 2, roundRadius * 2, height), 90, 90, true, mPaint);
        } else {
            // Starting at x = 0 covers the bottom-left square; each corner square is drawn by
            // exactly one cleared-bit branch.
            mCanvas.drawRect(0, height - roundRadius, width - roundRadius, height, mPaint);
        }
        //画出右边的矩形,再画出右下的圆角
        if ((this.cornerTYpe & 0x4) == 0x4) {
            mCanvas.drawRect(width - roundRadius, roundRadius, width, height - roundRadius, mPaint);
            // Sweeps 0° to 90°, the wedge centered at (width - radius, height - radius).
            mCanvas.drawArc(new RectF(width - roundRadius * 2, height - roundRadius * 2, width, height), 0, 90, true, mPaint);
        } else {
            mCanvas.drawRect(width - roundRadius, roundRadius, width, height, mPaint);
        }
        return result;

    }

    @Override
    public int hashCode() {
        // A fixed seed, then the radius, then the mask are folded together, so instances that
        // differ in either field hash differently.
        int hashCode = Util.hashCode(-378766992, Util.hashCode(roundRadius));
        return Util.hashCode(cornerTYpe, hashCode);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Appends 8 bytes, the radius and then the mask as two big-endian ints, after the ID
        // bytes.
        messageDigest.update(ByteBuffer.allocate(8).putInt(roundRadius).putInt(cornerTYpe).array());
    }


}
