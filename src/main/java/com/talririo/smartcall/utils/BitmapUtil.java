/*
 * Bitmap helpers: saving a bitmap and seeding Universal-Image-Loader's memory cache with it,
 * blurring, turning drawables into bitmaps and flattening a bitmap onto black. fastBlur shrinks
 * the image, blurs rows with boxBlur into a temp array, blurs columns back into the pixel array
 * and then scales the result up again. index maps a line and a position to the flat pixel array
 * for either direction. File writes go through FileUtils.saveBitmap.
 */
package com.talririo.smartcall.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;

public class BitmapUtil {

    /**
     * Saves the bitmap as the picture file at path and puts it in Universal-Image-Loader's memory
     * cache for the view's size, so displayImage of the returned "file://" uri into that view
     * shows it at once (and reads the file after the cache is gone). Older entries of the same uri
     * are dropped first. MyImageLoader.removeFromCache(uri) undoes it.
     */
    public static String addBitmapToLruCache(String path, ImageView imageView, ImageSize imageSize, Bitmap bitmap) {
        try {
            // A failed write is only logged; the bitmap is still cached and the uri still
            // returned.
            FileUtils.saveBitmap(bitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String uri = ImageDownloader.Scheme.FILE.wrap(path);
        // The view's size is read only when imageSize is null, and it becomes part of the cache
        // key below.
        ImageSize size = imageSize != null ? imageSize : new ImageSize(imageView.getWidth(), imageView.getHeight());
        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        MemoryCacheUtils.removeFromCache(uri, memoryCache);
        memoryCache.put(MemoryCacheUtils.generateKey(uri, size), bitmap);
        return uri;
    }

    /**
     * Blurred copy of the drawable (see fastBlur); null for a null drawable.
     */
    public static Drawable blurDrawable(Drawable drawable, int scale, int radius) {
        if (drawable == null) return null;
        Bitmap bitmap = fastBlur(drawableToBitmap(drawable), scale, radius);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Blurs a copy of the bitmap: shrinks it by scale, runs a two-pass box blur of the radius,
     * then stretches it back to the original size.
     */
    public static Bitmap fastBlur(Bitmap source, int scale, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Example: a 400×300 bitmap with scale 4 gives 100×75. Scale 0 or 1 keeps the size, and a
        // result under one pixel is raised to 1.
        int w = Math.max(1, width / Math.max(1, scale));
        int h = Math.max(1, height / Math.max(1, scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Rows go from pixels into temp, then columns go from temp back into pixels, so pixels
        // ends up holding the two-pass result.
        boxBlur(pixels, temp, w, h, radius, true);
        boxBlur(temp, pixels, w, h, radius, false);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }

    // One pass of a box blur along rows (horizontal) or columns, with a running sum per channel.
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            // The window for output i covers positions i-radius to i+radius, clipped to the line.
            // Starting at -radius preloads the first radius pixels before anything is written.
            // Example with radius 1 and length 5: out[0] averages p0 and p1, out[1] averages p0 to
            // p2, out[3] averages p2 to p4, and out[4] averages p3 and p4.
            for (int i = -radius; i < length; i++) {
                int add = i + radius;
                if (add < length) {
                    int p = in[index(line, add, w, horizontal)];
                    // Alpha uses the unsigned shift so it is not sign-extended, and each channel
                    // sum stays within 255 times length.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
                int remove = i - radius - 1;
                if (remove >= 0) {
                    int p = in[index(line, remove, w, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    // count follows the clipped window, so edge pixels are averaged over fewer
                    // neighbours instead of being padded.
                    count--;
                }
                if (i >= 0) {
                    // Shifting an alpha of 128 or more into bit 31 makes the int negative, which
                    // is still the right ARGB value.
                    out[index(line, i, w, horizontal)] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                }
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        // Both directions use row stride w, so walking along a column steps by w between
        // positions.
        return horizontal ? line * w + pos : pos * w + line;
    }

    /**
     * The drawable's own bitmap, or the drawable drawn on a new bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable, reports -1 and becomes a 1×1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The video snapshot laid on an opaque black background, so transparent parts of the GL frame
     * don't show through the cover.
     */
    public static Bitmap mergeBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * Writes the bitmap to the picture file (PNG for ".png"); false when it could not be written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        try {
            return FileUtils.saveBitmap(bitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
