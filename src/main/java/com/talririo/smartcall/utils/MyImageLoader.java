/*
 * Wraps two image libraries behind static calls. Universal Image Loader shows network images with
 * shared option sets, and its memory and disk caches are the ones the clear methods purge; Glide
 * loads strings and resource ids into views. The option objects are built once at class load and
 * shared by every call.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lordario.SLog;

import java.io.File;

public class MyImageLoader {

    /**
     * No loading placeholder is set, so the view keeps its old image while a load runs; an empty
     * uri and a failure both show image_load_failed. RGB_565 uses half the memory of ARGB_8888 but
     * has no alpha.
     */
    static DisplayImageOptions fromNetOptions_1 = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.image_load_failed)
            .showImageOnFail(R.drawable.image_load_failed)
            .build();

    /**
     * Same as fromNetOptions_1 but also shows image_load_failed while loading; loadMsgImageFromNet
     * uses it.
     */
    static DisplayImageOptions fromNetOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.image_load_failed)
            .showImageForEmptyUri(R.drawable.image_load_failed)
            .showImageOnFail(R.drawable.image_load_failed)
            .build();

    static DisplayImageOptions fromDrawableOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 清除视频封面缓存
     * @param cid
     */
    public static void clearVideoPreviewCache(String cid) {
        // Any exception, including one from CacheUtil, is logged and swallowed, so callers never
        // see a failure.
        try {
            String cacheKey = CacheUtil.getVideoPreviewKey(cid);
            if (!TextUtils.isEmpty(cacheKey)) {
                removeFromCache(cacheKey);
            }
            // Runs even when no preview key was found, so the CacheUtil entry for cid is dropped
            // either way.
            String key = CacheUtil.remove(cid);
            SLog.e("clearVideoPreviewCache: " + key + ".." + cacheKey);
        } catch (Exception e) {
            SLog.e("clearVideoPreviewCache: " + e.toString());
        }
    }

    public static void removeFromCache(String key) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().remove(key);
        // The first remove drops only the exact key; MemoryCacheUtils.removeFromCache also drops
        // entries whose key starts with it, which covers the size-suffixed keys Universal Image
        // Loader uses in memory.
        MemoryCacheUtils.removeFromCache(key, ImageLoader.getInstance().getMemoryCache());
        deleteFile(key);
        boolean normal = ImageLoader.getInstance().getDiskCache().remove(key);
        SLog.e("removeFromCache: " + normal + " :" + (bitmap == null));
    }

    private static void deleteFile(String key) {
        try {
            String wrap = ImageDownloader.Scheme.FILE.crop(key);
            int index = wrap.indexOf("png");
            if (index > 0) {
                wrap = wrap.substring(0, index + 3);
            }
            File file = new File(wrap);
            file.delete();
        } catch (Exception e) {
            SLog.e("god: " + e.toString());
        }
    }

    public static void loadImageFromNet(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, fromNetOptions_1);
    }

    public static void loadImageFromNet(String url, ImageView imageView, SimpleImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().displayImage(url, imageView, fromNetOptions_1, imageLoadingListener);
    }

    public static void loadMsgImageFromNet(String url, ImageView iconImg) {
        Log.e("IMAGE_LOADER:", "image_url:" + url);
        ImageLoader.getInstance().displayImage(url, iconImg, fromNetOptions);
    }

    public static void loadImageFromDrawable(String url, ImageView imageView) {
        // Loads the string through Glide, tied to the view's lifecycle, with no placeholder or
        // error image.
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadTitlebarImage(Context context, final ImageView imageView) {
    }

    public static void loadWelcomeBitmap(int resId, ImageView iv) {
        Glide.with(iv).load(resId).into(iv);
    }
}
