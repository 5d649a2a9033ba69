/*
 * Shows one of a message's pictures in a panoramic view, with a row of up to three thumbnails for
 * switching pictures and a dialog for saving the picture or downloading the video. onCreate reads
 * the intent extras, picks a view factory from info.os and calls init, which binds the thumbnails
 * and loads the chosen picture. loadBitmap starts an asynchronous ImageLoader request. Its
 * SimpleListener stores the result in the shared bitmap field and calls setup, which on the UI
 * thread shows either a failure image or the panoramic view fed with that bitmap. currentPath and
 * preIndex track the picture on screen and its highlighted thumbnail.
 */
package com.talririo.smartcall.activity.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.panorama.CameraParam;
import com.talririo.panorama.CommonPanoramicView;
import com.talririo.smartcall.entity.msg.MsgData;
import com.talririo.smartcall.entity.msg.rsp.Details;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PlayUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.talririo.smartcall.widget.VideoViewFactory;
import com.talririo.smartcall.widget.corner.RoundedImageView;
import com.talririo.smartcall.worker.SaveShotPhotoRunnable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lordario.SLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PanoramicActivity extends FragmentActivity {
    private TextView tvTitle;
    private FrameLayout container;
    private LinearLayout previewContainer;
    private VideoViewFactory factory;
    private VideoViewFactory.MountMode mountMode;
    /**
     * Set in init from index and again on each thumbnail switch; loadBitmap loads it and
     * downloadPic saves it.
     */
    private String currentPath;//当前VR图片地址
    private TextureView panoramicView;
    /**
     * Cleared when a load starts or fails and set when one completes; setup picks the failure
     * image or the panoramic view from whether it is null.
     */
    private Bitmap bitmap;
    private ImageView emptyImageView;
    /**
     * The highlighted thumbnail; it starts at index and moves on thumbnail clicks, and updateFocus
     * and the saved file name read it.
     */
    private int preIndex;
    private int index;
    private MsgData info;
    private boolean isCloudOpen;
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Takes the SaveShotPhoto result as msg.obj and uses its mPath for the media scan. The
        // handler is built with the thread that constructs the activity, so the toast runs there.
        @Override
        public boolean handleMessage(Message msg) {
            SaveShotPhotoRunnable.SaveShotPhoto t = (SaveShotPhotoRunnable.SaveShotPhoto) msg.obj;
            ToastUtil.showSuccessToast(PanoramicActivity.this,getString(R.string.SAVED_PHOTOS));
            /***通知系统图片扫描、更新图片**/
            Utils.sendBroad2System(PanoramicActivity.this, t.mPath);
            return true;
        }
    });
    /**
     * Gives saved pictures a fourteen-digit timestamp name, to which downloadPic appends preIndex
     * and ".png".
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panoromic);
        container = findViewById(R.id.v_panoramic_holder);
        tvTitle = findViewById(R.id.title);
        // The holder's height is set to the screen-width value, making it as tall as that width.
        int height = DensityUtil.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);
        previewContainer = findViewById(R.id.lLayout_preview);
        isCloudOpen = getIntent().getBooleanExtra("isCloudOpen", false);
        info = (MsgData) getIntent().getSerializableExtra("time");
        // A blank MsgData keeps later field reads off null; init then finds no URLs in it and
        // returns before touching the thumbnails.
        if (info == null) {
            info = new MsgData();
        }
        index = getIntent().getIntExtra("index", 0);
        preIndex = index;
        // The factory must exist before init, because init's load ends in setup, which takes its
        // view from the factory.
        factory = DeviceParamUtil.getPlayView(this, info.os);
        init();
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadMsgDialog downloadMsgDialog = new DownloadMsgDialog(PanoramicActivity.this, isCloudOpen);
                downloadMsgDialog.setCallback(new DownloadMsgDialog.Callback() {
                    @Override
                    public void downloadPic() {
                        // Loads the current picture synchronously on a pool thread, from the
                        // loader's cache or the network, and writes it there. The loaded bitmap
                        // also replaces the field that setup reads.
                        String path = PathGetter.getJiaFeiGouPhotos() + df.format(new Date()) + preIndex + ".png";
                        // Copied to a local so a later thumbnail click cannot change which URL the
                        // pool thread loads.
                        String url = currentPath;
                        ThreadPoolUtils.execute(() -> {
                            bitmap = ImageLoader.getInstance().loadImageSync(url);
                            // The save runs inline on the same pool thread right after the
                            // synchronous load.
                            new SaveShotPhotoRunnable(bitmap, path, mHandler, 0xFF).run();
                        });
                        downloadMsgDialog.dismiss();
                    }

                    @Override
                    public void downloadVideo() {
                        // Downloads the clip for this message's cid and time.
                        CloudDownloadutils.getInstance().downloadVideo(PanoramicActivity.this, info.cid, info.time);
                        downloadMsgDialog.dismiss();
                    }
                });
                downloadMsgDialog.show();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from releasing the factory is dropped so onDestroy still completes.
            if(factory!=null)
               factory.onDestroy();
        } catch (Exception e) {

        }

    }

    /**
     * Does nothing when there are no URLs, so index is only read against a non-empty list.
     */
    private void init() {
        int urlSize = info == null ? 0 : (info.urllist == null ? 0 : info.urllist.size());
        if (urlSize == 0) {
            return;
        }

        // Hides the unused thumbnails from the end: with urlSize 1, i = 3 hides child 2 and i = 2
        // hides child 1, leaving only child 0.
        for (int i = 3; i > urlSize; i--) {
            previewContainer.getChildAt(i - 1).setVisibility(View.GONE);
        }
        for (int i = 0; i < urlSize; i++) {
            RoundedImageView imageView = (RoundedImageView) previewContainer.getChildAt(i);
            imageView.setBorderWidth(3.0f);
            // The URL stored as the tag is what the click handler reads back as the new
            // currentPath.
            imageView.setTag(info.urllist.get(i));
            MyImageLoader.loadImageFromNet(info.urllist.get(i), imageView);
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {//预览图的点击事件
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // A click on the focused thumbnail, or on one without a String tag, only logs.
                    // The new picture loads once the holder shows a CommonPanoramicView, or the
                    // failure image when no picture has loaded yet, though focus moves either way.
                    if (preIndex != position && tag != null && tag instanceof String) {
                        preIndex = position;
                        int childCount = container.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = container.getChildAt(i);
                            if (childAt != null) {
                                if (childAt instanceof CommonPanoramicView || panoramicView == null) {
                                    currentPath = (String) tag;
                                    loadBitmap();//加载新的图片
                                }
                            }
                        }
                        updateFocus();
                    } else {
                      SLog.e("something err: " + tag);
                      SLog.e("something err: " + container.getChildCount());
                    }
                }
            });
        }

        // index comes from the intent, with a default of 0, and must be within urllist.
        this.currentPath = info.urllist.get(index);
        // Only a tly of exactly "0" gives TOP. Any other value, null included, gives WALL, because
        // TextUtils.equals(null, "0") is false.
        if (TextUtils.equals(info.tly, "0")) {
            mountMode = VideoViewFactory.MountMode.TOP;
        } else {
            mountMode = VideoViewFactory.MountMode.WALL;
        }
        loadBitmap();//加载图片
        // getTimeTitle ignores the URL and formats info.time; this class's setTitle(String) writes
        // it into tvTitle.
        setTitle(getTimeTitle(info.urllist.get(index)));
        updateFocus();
    }

    /**
     * Each call makes a new listener, so every load ends in its own setup call.
     */
    private void loadBitmap() {
        ImageLoader.getInstance().loadImage(currentPath, new SimpleListener(this));
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and otherwise posts it.
     * Exceptions inside the block are dropped.
     */
    private void setup() {//初始化视图，将加载到的bitmap交给全景视图显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("setup", "setup: "+(bitmap == null));
                try {
                    // Failure path: the centered empty image is created only once, then shown with
                    // the failure drawable while the panoramic view is hidden.
                    if (bitmap == null) {
                        if (emptyImageView == null) {
                            emptyImageView = new ImageView(PanoramicActivity.this);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            container.addView(emptyImageView, layoutParams);
                        }
                        if (panoramicView != null) {
                            panoramicView.setVisibility(View.GONE);
                        }
                        emptyImageView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.image_load_failed);
                    } else {
                        // The panoramic view is created, mounted and configured only on the first
                        // successful load; later loads only pass it the new bitmap.
                        if (panoramicView == null) {
                            panoramicView = factory.getView();//这里获取到的是个TextureView
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            container.addView(panoramicView, layoutParams);
                            factory.setMountMode(mountMode);
                            setupConfig();
                        }
                        if (emptyImageView != null) {
                            emptyImageView.setVisibility(View.GONE);
                        }
                        // isShown also reflects the ancestors, so the view is set VISIBLE whenever
                        // it is not showing, for example after the failure path hid it.
                        if (!panoramicView.isShown()) {
                            panoramicView.setVisibility(View.VISIBLE);
                        }
                        factory.loadImage(bitmap);
                    }
                }catch (Exception e){

                }
            }
        });
    }


    /**
     * A round config stored for info.cid is parsed into Details and turned into a CameraParam for
     * info.os; with none stored, the top preset is used. A parse or conversion error is caught,
     * and the view is then left without any configV360 call.
     */
    private void setupConfig() {
        try {//本地的查询摄像头参数
            String roundConfig = PreferenceUtil.getRoundConfig(getApplicationContext(), info.cid);
            if (!TextUtils.isEmpty(roundConfig)) {
                Details details = new Gson().fromJson(roundConfig, Details.class);
                if (details != null) {
                    CameraParam cameraParam = PlayUtils.getInstance().getCameraParam(details, info.os);
                    SLog.i("config round :" + details);
                    factory.configV360(cameraParam);
                }
            } else {
                factory.configV360(CameraParam.getTopPreset());
            }
        } catch (Exception e) {
        }

    }

    private void setTitle(String url) {

        tvTitle.setText(url);
    }

    /**
     * With preIndex 1, child 1 gets the color_0199fb border at full opacity, and every other
     * thumbnail gets a white border at alpha 0.3.
     */
    private void updateFocus() {
        int childCount = previewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RoundedImageView childAt = (RoundedImageView) previewContainer.getChildAt(i);
            if (i == preIndex) {
                childAt.setBorderColor(getResources().getColor(R.color.color_0199fb));
                childAt.setAlpha(1);
            } else {
                childAt.setBorderColor(getResources().getColor(R.color.white));
                childAt.setAlpha(0.3f);
            }
        }
    }

    //根据消息时间生成标题
    private String getTimeTitle(String url) {
        // info.time is read as seconds; multiplying by 1000L makes the product long, so an int
        // value cannot overflow before the Date is built.
        return simpleDateFormat.format(new Date(info.time * 1000L));
    }

    /**
     * Holds the activity only weakly, so a pending load does not keep it alive; once it is
     * collected, every callback does nothing.
     */
    private static class SimpleListener extends SimpleImageLoadingListener {//图片的加载监听器
        private WeakReference<PanoramicActivity> weakReference;

        public SimpleListener(PanoramicActivity activity) {
            weakReference = new WeakReference<PanoramicActivity>(activity);
        }

        /**
         * Clearing bitmap at the start means a failed load cannot show the previous picture.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().bitmap = null;
            }
        }

        /**
         * A failure still calls setup, which then shows the failure image.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().bitmap = null;
                weakReference.get().setup();
            }
        }

        /**
         * Stores the loaded image before setup, which reads the field on the UI thread.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().bitmap = loadedImage;
                weakReference.get().setup();
            }
        }
    }
}
