/*
 * Keeps the home screen's scene name, mode label and cover picture in step with the currently
 * enabled scene. The constructor registers the helper with the DevicePropsManager and AppConnector
 * singletons and then loads once. Each enabled-scene change runs updateHomeCover again.
 * updateHomeCover builds one Glide request. It sends that request plainly into the top picture
 * layout, and a second time through a blur transformation into the sliding menu's background. The
 * request loads either a bundled cover drawable or a server image URL, depending on the scene's
 * image_id.
 */
package com.talririo.smartcall.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talririo.publicApi.Constants;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.BitmapUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MsgTypeMap;
import com.lordario.SLog;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.List;

/**
 * Receives scene and session callbacks from the singletons. It reaches the activity only through a
 * weak reference, so each update first checks that the activity is still there and returns early
 * if it has been collected.
 */
public class HomeCoverHelper implements AppConnector.SessionChangedListener, DevicePropsManager.SceneObserver {
    private static final String TAG = "HomeCoverHelper";
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Dithering and bitmap filtering, used by both transformations when a source region is scaled
     * onto the output bitmap.
     */
    public static final int PAINT_FLAGS = Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG;
    private final DevicePropsManager mPropsManager;
    private WeakReference<MyVideos> mActivity;
    private int retryCount = 0;
    /**
     * Lets the first update load a cover even when no scene is enabled (id -1), so a default image
     * appears. Later updates with id -1 return before loading.
     */
    private boolean mHasFirstLoadHomeCover = false;
    /**
     * Only read here: when a session comes back on, a reload happens only if this is set.
     */
    private boolean mHasPendingLoadAction;

    public HomeCoverHelper(MyVideos activity) {
        mActivity = new WeakReference<>(activity);
        mPropsManager = DevicePropsManager.getInstance();
        mPropsManager.addSceneObserver(this);
        AppConnector.getInstance().addSessionListener(this);
        // Runs after both registrations, so the activity's views must already exist when the
        // helper is constructed.
        updateHomeCover();
    }

    public void updateHomeCover() {
        MyVideos activity = mActivity.get();
        if (activity == null) {
            SLog.i("HomeCoverHelper:updateHomeCover activity is null!!!");
            return;
        }
        final MsgSceneData sceneData = mPropsManager.getEnableSceneData();
        final int sceneId = mPropsManager.getEnabledSceneId();
        Log.e(TAG, "updateHomeCover: data:" + sceneData + ",id:" + sceneId);
        if (sceneData != null) {
            final String[] modes = MsgTypeMap.getModeString();
            activity.mMenuView.setText(sceneData.scene_name);
            // The mode value indexes the mode-name array. A null array or an index outside
            // 0..length-1 leaves the mode text as it was.
            if (modes != null && sceneData.mode >= 0 && sceneData.mode < modes.length) {
                activity.mModeView.setText(modes[sceneData.mode]);
            }
        }
        // For example, the second call with sceneId -1 stops here after the labels are updated, so
        // the current cover stays.
        if (mHasFirstLoadHomeCover && sceneId == -1) {
            return;
        }
        mHasFirstLoadHomeCover = true;
        HomeCoverBlurBitmapTransformation transformation = new HomeCoverBlurBitmapTransformation();

        // The fallback drawable comes from the same scene id, so the placeholder and error image
        // match the bundled cover chosen for that scene.
        @DrawableRes int defaultIconId = buildHomeCoverErrorDrawable(sceneId);
        RequestBuilder<Drawable> topPicRequestBuilder = buildHomeCoverRequestWithContext(activity, sceneId);

        topPicRequestBuilder.placeholder(defaultIconId).error(defaultIconId).into(activity.mTopPicLayout);
        // The same builder is reused for the background: the blur is added and the result goes
        // through BackgroundDrawableTarget, which sets the view background rather than an image.
        topPicRequestBuilder.transform(transformation)
                .into(new BackgroundDrawableTarget(activity.getSlidingMenuUiManger().getmSlidingMenu()));
    }

    @Override
    public void onEnabledSceneChanged(int enabledId, MsgSceneData data) {
        updateHomeCover();
    }

    /**
     * Only enabled-scene changes affect the cover; list changes, deletions and errors are ignored
     * here.
     */
    @Override
    public void onSceneListChanged(List<MsgSceneData> result, long timestamp) {

    }

    @Override
    public void onSceneDeleted(int sceneId) {

    }

    @Override
    public void onSceneError(int sceneId, String msg) {

    }

    /**
     * Variant for callers without an activity, using the application context.
     */
    public static RequestBuilder<Drawable> buildHomeCoverRequest(int id) {
        return buildHomeCoverRequestWithContext(MyApp.getContext(), id);
    }

    private static RequestBuilder<Drawable> buildHomeCoverRequestWithContext(Context activity, int id) {
        String sessionId = AppConnector.getInstance().getSession();
        final DevicePropsManager mgr = DevicePropsManager.getInstance();
        final MsgSceneData data = mgr.getSceneById(id);
        // When no scene data is found, the first bundled cover is loaded with full disk caching.
        if (data == null) {
            @DrawableRes int defaultImageId = ClientConstants.home_covers[0];
            RequestBuilder<Drawable> topPicRequestBuilder = Glide.with(MyApp.getContext())
                    .load(defaultImageId)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            return topPicRequestBuilder;
        }

        String urlStr = "http://" + Constants.WEB_ADDR + ":" + Constants.WEB_PORT
                + "/" + "index.php?sessid="
                + sessionId + "&mod=client&act=get_scene_image&scene_id=" + id;
        HomeCoverGlideUrl homeCoverUrl = new HomeCoverGlideUrl(urlStr,
                id,
                Constants.WEB_ADDR,
                Constants.WEB_PORT,
                data.vid
        );
        // image_id is 1-based and clamped into the array. For example, 0 gives index 0, 3 gives
        // index 2, and anything beyond the array length gives the last cover.
        final @DrawableRes
        int defaultImageId = ClientConstants.home_covers[MathUtils.clamp(data.image_id - 1, 0, ClientConstants.home_covers.length - 1)];

        // A positive image_id selects one of the bundled covers instead of the server image
        boolean localResource = data.image_id > 0;
        // Both disk and memory caching are turned off, so each update fetches the image again.
        RequestBuilder<Drawable> topPicRequestBuilder = Glide.with(MyApp.getContext())
                .load(localResource ? defaultImageId : homeCoverUrl)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        return topPicRequestBuilder;
    }

    /**
     * Uses the same clamped index as the request builder, so error and placeholder drawables agree
     * with the bundled cover for that scene.
     */
    public static @DrawableRes
    int buildHomeCoverErrorDrawable(int id) {
        final DevicePropsManager mgr = DevicePropsManager.getInstance();
        final MsgSceneData data = mgr.getSceneById(id);
        if (data == null) {
            return ClientConstants.home_covers[0];
        }
        return ClientConstants.home_covers[MathUtils.clamp(data.image_id - 1, 0, ClientConstants.home_covers.length - 1)];
    }

    @Override
    public void onSessionStatusChanged(String id, boolean isOn, int code, String msg) {
        // A session coming back on retries the load only when a load is marked pending, starting
        // the retry count from zero.
        if (isOn) {
            if (mHasPendingLoadAction) {
                retryCount = 0;
                updateHomeCover();
            }
        }
    }

    public void release() {
        // Unregisters from session callbacks only.
        AppConnector.getInstance().removeSessionListener(this);
    }


    /**
     * Carries the scene identity alongside the URL so Glide can key its caches on it instead of on
     * the full URL string.
     */
    private static class HomeCoverGlideUrl extends GlideUrl {
        private int mSceneId;
        private String mAddress;
        private int mPort;
        private int mSceneVersion;

        public HomeCoverGlideUrl(String url, int id, String address, int port, int sceneVersion) {
            super(url);
            mSceneId = id;
            mAddress = address;
            mPort = port;
            mSceneVersion = sceneVersion;
        }

        @Override
        public String getCacheKey() {
            // The session id in the URL query is left out. For example, address A, port 80, scene
            // 2 and vid 7 give "HomeCoverGlideUrl-A-80-2-7" in any session, and a new vid gives a
            // new key.
            return "HomeCoverGlideUrl-" + mAddress + "-" + mPort + "-" + mSceneId + "-" + mSceneVersion;
        }
    }

    /**
     * When a load starts, this target sets a blurred copy of the placeholder as the view
     * background. A ready resource is set as it is, without blur.
     */
    private static class HomeCoverBlurBackgroundTarget extends ViewTarget<View, Drawable> {
        private int mHomeCoverBlurDrawable;

        HomeCoverBlurBackgroundTarget(View view, int defaultBlurDrawable) {
            super(view);
            mHomeCoverBlurDrawable = defaultBlurDrawable;
        }


        @Override
        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
            view.setBackgroundDrawable(resource);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            super.onLoadCleared(placeholder);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            Drawable drawable = BitmapUtil.blurDrawable(placeholder, 5, 20);
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Implementing ViewAdapter lets a Glide transition read the current background and swap in the
     * new drawable.
     */
    private static class BackgroundDrawableTarget extends ViewTarget<View, Drawable> implements Transition.ViewAdapter {
        public BackgroundDrawableTarget(View view) {
            super(view);
        }

        @Override
        public Drawable getCurrentDrawable() {
            return view.getBackground();
        }

        @Override
        public void setDrawable(Drawable drawable) {
            view.setBackgroundDrawable(drawable);
        }

        @Override
        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // With no transition, or when the transition does not handle the change, the resource
            // is set directly as the background.
            if (transition == null || !transition.transition(resource, this)) {
                view.setBackgroundDrawable(resource);
            }
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            super.onLoadStarted(placeholder);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            super.onLoadCleared(placeholder);
        }
    }

    //目前选用该transform
    public static class HomeCoverBlurBitmapTransformation extends BitmapTransformation {
        /**
         * These identifier bytes feed the disk cache key, so blurred results are stored apart from
         * untransformed ones.
         */
        private static final String ID = "com.bumptech.glide.load.resource.bitmap.HomeCoverBlurBitmapTransformation";
        private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Log.i("AAAAA", "come into BitmapTransformation");
            long start = System.currentTimeMillis();
            final Bitmap.Config config;
            // A bitmap with no config falls back to RGB_565 for the output.
            if (toTransform.getConfig() != null) {
                config = toTransform.getConfig();
            } else {
                config = Bitmap.Config.RGB_565;
            }
            // A pooled bitmap of the output size is reused when one is available; otherwise a new
            // one is created.
            Bitmap bitmap = pool.get(outWidth, outHeight, config);
            if (bitmap == null) {
                Log.i(TAG, "HomeCoverBlurBitmapTransformation transform reuse bitmap is null,recreate new one!");
                bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
            }
            int w = toTransform.getWidth() / 8;
            int h = toTransform.getHeight();
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(PAINT_FLAGS);
            // Only the left eighth of the source, at full height, is stretched over the whole
            // output. For example, an 800x600 source contributes its 100x600 strip.
            canvas.drawBitmap(toTransform, new Rect(0, 0, w, h), new Rect(0, 0, outWidth, outHeight), paint);

            // The blurred result replaces the drawn bitmap, using BitmapUtil.fastBlur with
            // arguments 5 and 20.
            bitmap = BitmapUtil.fastBlur(bitmap, 5, 20);
            Log.i(TAG, "HomeCoverBlurBitmapTransformation transform cost" + (System.currentTimeMillis() - start) + "ms!");
            return bitmap;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        public int hashCode() {
            // Every instance reports the same hash, so all instances hash alike in Glide's keys.
            return -622362450;
        }
    }

    /**
     * Draws the top quarter of the source at full width onto the output, with no blur. For
     * example, an 800x600 source contributes its 800x150 band.
     */
    public static class HomeCoverCutHeightBitmapTransformation extends BitmapTransformation {
        private static final String ID = "com.bumptech.glide.load.resource.bitmap.HomeCoverCutHeightBitmapTransformation";
        private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            final Bitmap.Config config;
            // The same config fallback and pooled-bitmap reuse as the blur transformation.
            if (toTransform.getConfig() != null) {
                config = toTransform.getConfig();
            } else {
                config = Bitmap.Config.RGB_565;
            }
            Bitmap bitmap = pool.get(outWidth, outHeight, config);
            if (bitmap == null) {
                Log.i(TAG, "HomeCoverCutHeightBitmapTransformation transform reuse bitmap is null,recreate new one!");
                bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
            }
            int w = toTransform.getWidth();
            int h = toTransform.getHeight() / 4;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(PAINT_FLAGS);
            canvas.drawBitmap(toTransform, new Rect(0, 0, w, h), new Rect(0, 0, outWidth, outHeight), paint);
            return bitmap;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        public int hashCode() {
            // A fixed hash, shared by every instance of this class, the same way as the blur
            // transformation's.
            return 1468287890;
        }
    }
}
