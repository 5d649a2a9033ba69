/*
 * Embeds an IjkMediaPlayer behind a TextureView, which is either a plain rectangle or a panoramic
 * 360 view chosen per device type, and adds loading, cover, control-bar and full-screen handling
 * on top of it. init stores the cover, device id, device type and event time, and setDeviceOs
 * installs the view. Playback then starts in one of two ways: setDatasourse with a known URL, or,
 * in slide (list) mode, the play switch, which fetches a URL through CloudAPI. Both paths go
 * through initIJKPlayer and createNewPlayer and end in prepareAsync. Player callbacks then drive
 * the ViewFlipper overlay, the cover image and the control-bar animations, and one shared Handler
 * holds every pending auto-hide task. In slide mode each player is registered in PlayerControl
 * under its list position so that a later tap can reuse it, and the host must forward onResume,
 * onPause, onDestory and orientation changes.
 */
package com.talririo.smartcall.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.jiafeigou.R;
import com.talririo.panorama.CameraParam;
import com.talririo.panorama.Panoramic360View;
import com.talririo.panorama.Panoramic360ViewRS;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.msg.rsp.Details;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.ActivityUtils;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PlayUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.lordario.SLog;

import guide.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own SurfaceTextureListener, which is registered only on non-panoramic views. It is
 * also the click listener for the root container, the back button and both zoom buttons.
 */
public class SmartPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {
    private final String TAG = "JFG";
    private View smartPlayerView;
    private RelativeLayout root_container;
    private LinearLayout bottomControlDefineArea;
    private LinearLayout titleControlRightArea;
    private RelativeLayout landTopTile;
    private RelativeLayout landBottomContainer;
    private ViewFlipper viewFlipper;
    private TextView videoTitle;
    private RelativeLayout surfaceLayout;
    private IjkMediaPlayer mediaPlayer;
    private TextureView textureView;
    private ImageView zoom_portrait;
    private ImageView iv_zoom;
    private ImageView backIcon;
    /**
     * Also the key under which this player is stored in and removed from PlayerControl.playMap; it
     * is set by init.
     */
    private int position = 0;//幻灯播放时视频在列表中的位置
    private SwitchButton switchButton;
    /**
     * Its checked state picks the panoramic mount mode: TOP when checked, WALL otherwise.
     */
    private SwitchButton perspective;//视角变换
    private GlideUrl coverUrl = null;
    private Activity activity = null;
    /**
     * cid and os are kept from init so the slide-mode play switch can rebuild the view and fetch a
     * URL later without the caller passing them again.
     */
    private String cid = "";
    private int os = 0;
    /**
     * Decided in initView from the styled attribute; calling setSlidePlayType afterwards does not
     * redo the layout choices initView already made for the chosen mode.
     */
    private boolean isSlidePlay = false;
    private SwitchButton tb_horizontal_player;
    /**
     * Created by setDeviceOs and supplies textureView.
     */
    VideoViewFactory playViewfactory;
    /**
     * True when the factory reports a nonzero view type. Such views get no surface from this
     * class, and the portrait zoom button stays hidden for them.
     */
    private boolean isParam;//有全景视图

    /**
     * Host container passed to init. Full-screen mode empties it and moves this layout into a
     * WindowManager window; leaving full screen puts it back, and setReslution sets the
     * container's height.
     */
    private RelativeLayout fullScreenContainer = null;
    private ProgressBar mPorgressbar;
    private StandardGSYVideoPlayer videoPlayer;

    private Surface mSavedSurface = null;
    /**
     * Set by onPause when the player was playing, and consumed (then cleared) by onResume(true).
     */
    private boolean isNeedContinue = false;
    /**
     * Written only by onConfigurationChanged; showControlbar does nothing while it is false.
     */
    private boolean isLand = false;
    /**
     * Event time from init; getPlayUrl asks for the range from time - 5 to time + 30.
     */
    private long time;

    private OnVideoPlayingListener onVideoPlayingListener;

    private boolean landBottomShowing = true;
    /**
     * When false, the texture view is resized to keep the video's aspect ratio after prepare and
     * on orientation change.
     */
    private boolean isStretch = true;
    /**
     * Stays -1 from each new data source until onPrepared stores the duration. It is passed as the
     * length to OnVideoPlayingListener and compared against in seekTo.
     */
    private long videoLeng = -1;
    private ImageView imageView;
    /**
     * One handler holds every delayed hide task, so each removeCallbacksAndMessages(null) cancels
     * all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * Set by onConfigurationChanged; while false, both showControlbar and dismissControlbar return
     * immediately.
     */
    private boolean showSelfControl = true;
    private OnVideoPlayingStateChangeListener onVideoPlayingStateChangeListener;
    /**
     * Registered with RxBus under this view so the URL request can be disposed with it.
     */
    private Disposable getUrlDisposable;
    //控制视频长宽变化时的标识，小于0，不变化，否则视频的宽度会变为该值
    private int width = -1;
    /**
     * When true, a toast is shown on playback completion.
     */
    private boolean isShowComplete = true;
    private View attachBottomView;//底部扩展view
    private OnVideoScreenOnClick onVideoScreenOnClick;
    //云相册是否开启
    private boolean isCloudOpened;
    private long[] videoPositin = new long[3];
    /**
     * Raised by seekTo and cleared on info 10008 or on buffering end. While it is set, progress is
     * not reported and new seeks are parked in seekTimeBuff.
     */
    private boolean isSeekToing = false;
    /**
     * When true, onPrepared calls startPlay; the slide-mode play switch sets it before fetching a
     * new URL.
     */
    private boolean autoPlay = false;
    /**
     * Only the latest seek requested during a running seek is kept here; it is replayed on info
     * 10008 and reset to 0 once issued.
     */
    private long seekTimeBuff = 0;
    /**
     * The auto-hide delay in milliseconds: initView sets it to 500 in slide mode and 3000
     * otherwise.
     */
    private long DISMISS_DELAY = 3000;

    /**
     * mContext is assigned before initView because the slide branch of initView reads it for
     * dp2px.
     */
    public SmartPlayer(Context context) {
        super(context);
        mContext = context;
        initView(context, null);
    }

    public SmartPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context, attrs);
    }

    public SmartPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs);
    }

    public void setSlidePlayType(boolean isSlidePlay_) {
        isSlidePlay = isSlidePlay_;
    }

    /**
     * Inflates the layout into this view and wires the listeners. It also chooses slide or single
     * styling, which must be known here because the dismiss delay, the progress-bar size and the
     * visibility of the horizontal play switch are fixed at this point.
     */
    private void initView(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.smartplay_style);
            // Reads the first attribute of the styleable. Only the exact value "slide" selects
            // slide mode; a missing or different value gives single playback.
            String style = array.getString(0);
            //判断播放的风格，单个播放还是幻灯轮播
            isSlidePlay = "slide".equals(style);
        }
        // With this as the root, inflate attaches the layout to this view and returns this view
        // itself, so smartPlayerView refers to this SmartPlayer.
        smartPlayerView = LayoutInflater.from(context).inflate(R.layout.smart_player_layout, this);
        root_container = (RelativeLayout) smartPlayerView.findViewById(R.id.root_container);
        bottomControlDefineArea = (LinearLayout) smartPlayerView.findViewById(R.id.bottom_control_define_layout);
        titleControlRightArea = (LinearLayout) smartPlayerView.findViewById(R.id.title_right_area);
        landTopTile = (RelativeLayout) smartPlayerView.findViewById(R.id.player_land_title_container);
        landBottomContainer = (RelativeLayout) smartPlayerView.findViewById(R.id.player_land_bottom_container);
        surfaceLayout = (RelativeLayout) smartPlayerView.findViewById(R.id.surface_container);
        switchButton = (SwitchButton) smartPlayerView.findViewById(R.id.tb_player);
        perspective = (SwitchButton) smartPlayerView.findViewById(R.id.sb_perspective);
        tb_horizontal_player = smartPlayerView.findViewById(R.id.tb_horizontal_player);
        imageView = (ImageView) smartPlayerView.findViewById(R.id.iv_cover);
        mPorgressbar = (ProgressBar) findViewById(R.id.load_progress);
        zoom_portrait = (ImageView) smartPlayerView.findViewById(R.id.iv_zoom_portrait);
        backIcon = smartPlayerView.findViewById(R.id.back);
        videoTitle = (TextView) smartPlayerView.findViewById(R.id.video_title);
        viewFlipper = (ViewFlipper) smartPlayerView.findViewById(R.id.vf_center);
        iv_zoom = (ImageView) smartPlayerView.findViewById(R.id.iv_zoom);
        // Both play switches share one listener, and that listener copies the new state to the
        // other switch.
        switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
        tb_horizontal_player.setOnCheckedChangeListener(onCheckedChangeListener);
        zoom_portrait.setOnClickListener(this);
        iv_zoom.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        root_container.setOnClickListener(this);
        //幻灯及单个播放创建的布局部分
        if (isSlidePlay) {
            // Slide mode hides the controls after 500 ms instead of 3000, hides the horizontal
            // play switch and shrinks the progress bar to a centred 35 dp square.
            DISMISS_DELAY = 500;
            tb_horizontal_player.setVisibility(GONE);
            switchButton.setBackgroundResource(R.drawable.player_selector_small);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dp2px(mContext, 35), ScreenUtils.dp2px(mContext, 35));
            params.gravity = Gravity.CENTER;
            mPorgressbar.setLayoutParams(params);
        } else {
            DISMISS_DELAY = 3000;
            tb_horizontal_player.setVisibility(VISIBLE);
            switchButton.setBackgroundResource(R.drawable.player_selector);
        }
        // Switching the view angle only has an effect on the two panoramic view classes. The
        // tracking event is sent whenever any texture view exists.
        perspective.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (textureView != null) {
                if (textureView instanceof Panoramic360View) {
                    ((Panoramic360View) textureView).setMountMode(isChecked ? Panoramic360View.MountMode.TOP :
                            Panoramic360View.MountMode.WALL);
                } else if (textureView instanceof Panoramic360ViewRS) {
                    ((Panoramic360ViewRS) textureView).setMountMode(isChecked ? Panoramic360ViewRS.MountMode.TOP :
                            Panoramic360ViewRS.MountMode.WALL);
                }
                MtaManager.trackCustomEvent(context, "CloudStorage_Video",
                        "CloudStorage_Angle_Switching");
            }
        });
    }

    public LinearLayout getBottomControlDefineArea() {
        return bottomControlDefineArea;
    }

    public LinearLayout getTitleControlRightArea() {
        return titleControlRightArea;
    }

    /**
     * 添加底部的扩展view
     */
    public void attachBottomVIew(View bottomView) {
        this.attachBottomView = bottomView;
    }

    /**
     * Must run before playback starts so that textureView exists for createNewPlayer. Repeated
     * calls replace the displayed view: older TextureView children are removed, and the current
     * one is added only if it has no parent yet.
     */
    public void setDeviceOs(String cid, int os1) {
        //cid为空时使用普通矩形视图
        if (TextUtils.isEmpty(cid)) {
            // Without a device id, a plain rectangle view is used and this class listens for its
            // surface.
            playViewfactory = new VideoViewFactory(mContext, VideoViewFactory.VIEW_TYPE_RECTANGLE_0);
            textureView = playViewfactory.getView();
            textureView.setSurfaceTextureListener(this);
        } else {
            // The device type picks the factory. The perspective button is shown only for types
            // that support it, and never in slide mode.
            playViewfactory = DeviceParamUtil.getPlayView(mContext, os1);
            //是否可以切换视角
            if (DeviceParamUtil.isHasPerspective(os1)) {
                //幻灯模式不显示视角选择按钮
                if (!isSlidePlay)
                    perspective.setVisibility(View.VISIBLE);

            }
            // Any nonzero view type is treated as panoramic and must be configured before the view
            // is taken.
            isParam = playViewfactory.getViewType() != 0;
            if (isParam) {
                // A stored per-device configuration wins. Without one, the top preset is used; if
                // the stored JSON parses to null, the view is left unconfigured.
                String config = PreferenceUtil.getRoundConfig(mContext, cid);
                if (TextUtils.isEmpty(config)) {
                    playViewfactory.configV360(CameraParam.getTopPreset());
                } else {
                    // Gson fills Details from the stored JSON string, which must match that
                    // class's fields.
                    Details details = new Gson().fromJson(config, Details.class);
                    if (details != null) {
                        // For device type 135 the video size is forced to 2048x1536 before the
                        // camera parameters are derived.
                        if (os1 == 135) {
                            details.videoHeight = 1536;
                            details.videoWidth = 2048;
                        }
                        CameraParam param = PlayUtils.getInstance().getCameraParam(details, os1);
                        playViewfactory.configV360(param);
                    }
                }
            }
            textureView = playViewfactory.getView();
            if (!isParam)
                textureView.setSurfaceTextureListener(this);
        }
        // The loop runs from the last child to the first, so removeViewAt never shifts an index
        // the loop has not visited yet.
        textureView = playViewfactory.getView();
        for (int i = surfaceLayout.getChildCount() - 1; i >= 0; i--) {
            if (surfaceLayout.getChildAt(i) instanceof TextureView && surfaceLayout.getChildAt(i) != textureView)
                surfaceLayout.removeViewAt(i);
        }
        // The view is added only when it has no parent, so calling this again with the same view
        // does not add it twice.
        if (textureView.getParent() == null)
            surfaceLayout.addView(textureView);
    }

    public boolean isParam() {
        return isParam;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back button and the landscape zoom button share one case.
        switch (v.getId()) {
            case R.id.root_container:
                Log.i("dhg click", "root_container");
                if (isSlidePlay) {
                    // In slide mode, the screen-click listener runs only when nothing is playing,
                    // a listener is set and the activity is in portrait. Because of
                    // short-circuiting, the activity from init is read only after the first two
                    // tests pass. In every other case the overlay is toggled.
                    if ((mediaPlayer == null || !mediaPlayer.isPlaying()) && onVideoScreenOnClick != null &&
                            activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        onVideoScreenOnClick.onScreenOnClick(v);
                        Utils.deBounceClick(v);
                    } else {
                        onScreenClick();
                    }
                } else {
                    // In single mode the overlay is always toggled first, and any listener is
                    // called afterwards.
                    onScreenClick();
                    if (onVideoScreenOnClick != null) {
                        onVideoScreenOnClick.onScreenOnClick(v);
                        Utils.deBounceClick(v);
                    }
                }


                break;
            case R.id.back:
            case R.id.iv_zoom:
                // Leaves full screen. onConfigurationChanged runs before setReslution, so isLand
                // is already false and the container goes back to 180 dp.
                dismissControlbar();
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                onConfigurationChanged(Configuration.ORIENTATION_PORTRAIT, true);
                //退出全屏，放回原容器
                if (isSlidePlay && fullScreenContainer != null) {
                    // The layout is removed from the overlay window before it is added to the
                    // container again.
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeViewImmediate(smartPlayerView);
                    toggleSystemBarVisibility(true);
                    setReslution();
                    fullScreenContainer.addView(smartPlayerView);
                }
                break;
            case R.id.iv_zoom_portrait:
                // From API 26 on, an overlay window needs the draw-over-apps permission. Without
                // it, the settings screen opens and the method returns without going full screen,
                // so the user has to tap again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!Settings.canDrawOverlays(mContext)) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mContext.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return;
                    }
                }
                // isLand is set by onConfigurationChanged before setReslution runs, so the
                // container height becomes the screen height.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onConfigurationChanged(Configuration.ORIENTATION_LANDSCAPE, true);
                toggleSystemBarVisibility(false);
                setReslution();
                zoom_portrait.setVisibility(View.GONE);
                //全屏播放使用悬浮窗口
                initFloatView();
                break;
        }
    }

    /**
     * Toggles the overlay. Every pending hide task is cancelled first, so an older timer cannot
     * hide controls the user has just brought up.
     */
    private void onScreenClick() {
        handler.removeCallbacksAndMessages(null);
        // The overlay is hidden: single mode shows the flipper, while slide mode shows the zoom
        // button only in portrait for non-panoramic views. The control bar appears, and an
        // auto-hide is scheduled only while playing.
        if (viewFlipper.getVisibility() == View.GONE || viewFlipper.getVisibility() == View.INVISIBLE) {
            if (!isSlidePlay)
                viewFlipper.setVisibility(VISIBLE);
            else {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !isParam)
                    zoom_portrait.setVisibility(View.VISIBLE);
            }
            showControlbar();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Child 1 is the one shown during loading and buffering, so it is left
                        // visible when the timer fires.
                        if (viewFlipper.getDisplayedChild() != 1) {
                            viewFlipper.setVisibility(GONE);
                        }
                        dismissControlbar();
                    }
                }, DISMISS_DELAY);
            }
        } else {
            // The overlay is visible and playback is running: if child 1 is not showing,
            // everything is hidden; otherwise the control bar is toggled.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                //暂停状态不做任何处理
                if (viewFlipper.getDisplayedChild() != 1) {
                    viewFlipper.setVisibility(GONE);
                    dismissControlbar();
                } else {
                    // A nonzero translation means showControlbar has moved the bar, because
                    // dismissControlbar always returns it to 0.
                    if (landBottomContainer.getTranslationY() != 0) {//控制栏正在显示时收起
                        dismissControlbar();
                    } else {
                        showControlbar();
                        handler.postDelayed(this::dismissControlbar, 3000);
                    }
                }
            }
        }
    }

    /**
     * Moves both bars and the attached bottom view back to translation 0. Running animations are
     * cancelled first so that a half-finished show cannot end after this hide.
     */
    private void dismissControlbar() {
        if (!showSelfControl)
            return;
        landBottomContainer.animate().cancel();
        landTopTile.animate().cancel();
        landBottomContainer.animate().translationY(0).setDuration(250).start();
        landTopTile.animate().translationY(0).setDuration(250).start();
        if (attachBottomView != null) {
            attachBottomView.animate().translationY(0).setDuration(250).start();
        }

    }

    /**
     * Only acts in landscape with self control on. For a bottom bar measured at 120 px and a top
     * bar at 80 px, the bottom bar goes to -119, the top bar to 79 and the attached view to -120.
     */
    private void showControlbar() {
        //非全屏不处理
        if (!isLand || !showSelfControl) {
            return;
        }
        landBottomContainer.animate().cancel();
        landTopTile.animate().cancel();
        //向上偏移正好是底部控制栏的高度
        landBottomContainer.animate().translationY(-landBottomContainer.getMeasuredHeight() + 1).setDuration(250).start();
        landTopTile.animate().translationY(landTopTile.getMeasuredHeight() - 1).setDuration(250).start();
        if (attachBottomView != null) {
            attachBottomView.animate().translationY(-landBottomContainer.getMeasuredHeight()).setDuration(250).start();
        }
    }

    /**
     * Shared by both play switches. Checking the switch plays and unchecking it stops, with slide
     * mode going through PlayerControl and single mode using the current player.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (isSlidePlay) {
                    // A player already stored for this list position is reused and started without
                    // fetching anything.
                    if (PlayerControl.getInstance().playMap.get(position) != null && PlayerControl.getInstance().playMap.get(position).mediaPlayer != null) {
                        Log.i("dhg", "use list mediaPlayer:" + ((PlayerControl.getInstance().playMap.get(position))).mediaPlayer);
                        mediaPlayer = PlayerControl.getInstance().playMap.get(position).mediaPlayer;
                        startPlay();
                        if (!isParam)
                            zoom_portrait.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise, autoPlay makes onPrepared start playback once the fetched URL
                        // is ready, and the view is rebuilt from the stored cid and os.
                        autoPlay = true;
                        setDeviceOs(cid, os);
                        getPlayUrl(cid, time);
                        Log.i("dhg", "use list create new mediaPlayer");
                    }
                    // PlayerControl is told about this position each time this switch is turned on
                    // in slide mode.
                    PlayerControl.getInstance().notifyPlayerPause(position);
                } else {
                    startPlay();
                }

            } else {
                // Slide mode releases the player completely and drops its map entry, so the next
                // play fetches a new URL. Single mode only pauses.
                if (isSlidePlay) {
                    onDestory();
                    PlayerControl.getInstance().playMap.remove(position);
                } else {
                    pause();
                }
            }
            // Copies the state to the other switch with the two-argument setChecked, so both
            // switches show the same thing.
            if (buttonView.getId() == R.id.tb_player) {
                tb_horizontal_player.setChecked(isChecked, false);
            } else {
                switchButton.setChecked(isChecked, false);
            }
        }
    };

    public void setIsShowComplete(boolean isShow) {
        this.isShowComplete = isShow;
    }

    /**
     * Saves the current frame as a PNG named after the current time in milliseconds. It returns
     * null when there is no texture view, the absolute path on success, and an empty string when
     * the save fails.
     */
    public String takePic(boolean showToast) {
        String path = PathGetter.getJiaFeiGouPhotos() + File.separator + System.currentTimeMillis() + ".png";

        if (getTextureView() == null) {
            return null;
        }
        Bitmap bitmap = getTextureView().getBitmap();
        try {
            // After a successful save, the bitmap is also inserted into MediaStore and a
            // media-scan broadcast is sent for the file.
            if (FileUtils.saveBitmap(bitmap, path)) {
                File file = new File(path);
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, path, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                if (showToast)
                    ToastUtil.showToast(getContext(), "截图已保存至图库");
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (showToast)
                ToastUtil.showToast(mContext, "截图保存失败");
        }
        return "";
    }

    /**
     * Fetches the play URL for the event window and prepares it like setDatasourse does, and also
     * shows the zoom button for non-panoramic views. On failure it shows child 0 with the cover or
     * loading image, hides the zoom button, unchecks the play switch and shows a toast.
     */
    private void getPlayUrl(String cid, long time) {
        Oss oss = Oss.get();
        // Accounts using the other login type are identified by their open id; all others use the
        // login account.
        final String loginAccount = PreferenceUtil.getIsOtherLoginType(mContext) ? PreferenceUtil.getOpenId(mContext) :
                PreferenceUtil.getLoginAccount(mContext);
        SLog.i("getPlayUrl  time: " + (this.time - 5) + "end time:" + (this.time + 30));
        // For time 1000, the request covers 995 to 1035; results are delivered on the main thread.
        getUrlDisposable = CloudAPI.getInstance().getPlayListByDate(cid, loginAccount, oss.cloudToken.token,
                time - 5, time + 30, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    post(() -> {
                        initIJKPlayer();
                        if (mediaPlayer != null) {
                            try {
                                videoLeng = -1;
                                log("set url" + url);
                                mediaPlayer.setDataSource(url);
                                viewFlipper.setVisibility(VISIBLE);
                                viewFlipper.setDisplayedChild(1);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.bg_loading);
                                mediaPlayer.prepareAsync();
                                if (!isParam)
                                    zoom_portrait.setVisibility(View.VISIBLE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }, (t) -> {
                    // Error path: the cover is loaded again only in slide mode while the image is
                    // visible and a cover URL exists.
                    viewFlipper.setVisibility(VISIBLE);
                    viewFlipper.setDisplayedChild(0);
                    if (!ActivityUtils.isDestory(activity)) {
                        if (imageView.getVisibility() == VISIBLE && isSlidePlay && coverUrl != null) {
                            Glide.with(activity).asDrawable().load(coverUrl).placeholder(R.drawable.bg_loading)
                                    .dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable
                                    .msg_placeholder).into(imageView);
                        } else {
                            imageView.setImageResource(R.drawable.bg_loading);
                        }
                    }
                    zoom_portrait.setVisibility(GONE);
                    switchButton.setChecked(false, false);
                    ToastUtil.showToast(mContext, mContext.getString(R.string.No_video));
                });

        // Registering the disposable under this view ties the request to this view's
        // subscriptions.
        RxBus.get().addSubscription(this, getUrlDisposable);
    }

    /**
     * Makes sure mediaPlayer is ready for a new data source. Single mode always discards the old
     * player and builds a new one, while slide mode reuses the player stored for this position if
     * there is one.
     */
    private void initIJKPlayer() {
        if (isSlidePlay) {
            // A new player in slide mode is added to PlayerControl by createNewPlayer, so a later
            // call finds it here.
            if (!PlayerControl.getInstance().playMap.containsKey(position)) {
                imageView.setVisibility(View.VISIBLE);
                createNewPlayer(false, 0);
            } else {
                mediaPlayer = ((PlayerControl.getInstance().playMap.get(position))).mediaPlayer;
            }
        } else {
            // The old player is paused, stopped and released before it is replaced, so its decoder
            // and surface are freed first.
            if (mediaPlayer != null) {
                pause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            createNewPlayer(false, 0);
        }
    }

    /**
     * Builds and configures a new player. autoStart and seekPosition are used only by the rebuild
     * in seekTo, which needs playback to start again at the requested point once the player is
     * prepared.
     */
    private void createNewPlayer(boolean autoStart, final long seekPosition) {
        mediaPlayer = new IjkMediaPlayer();
        Log.i("dhg", "create new mediaPlayer is:" + mediaPlayer);
        //全景视图不在这里设置Surface
        if (!(textureView instanceof Panoramic360View) && !(textureView instanceof Panoramic360ViewRS)) {
            // A surface can only be attached here when the texture already exists; otherwise
            // onSurfaceTextureAvailable attaches it later. Panoramic views receive no surface from
            // this class.
            if (textureView != null && textureView.getSurfaceTexture() != null)
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        mediaPlayer.setSpeed(1.0f);
        // Accurate seeking is turned on for this player.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // In slide mode, completion releases the player and removes its map entry, so the next
        // play fetches again. Single mode pauses, which brings back the cover and unchecks the
        // switch.
        mediaPlayer.setOnCompletionListener(player -> {
            log("video play completion");
            if (isShowComplete) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.FILE_FINISHED));
            }
            if (isSlidePlay) {
                onDestory();
                PlayerControl.getInstance().playMap.remove(position);
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    showControlbar();
            } else {
                pause();
            }
        });
        // Runs after prepareAsync. It stores the duration, decides whether to start, applies the
        // mount mode and, when not stretching, resizes the view.
        mediaPlayer.setOnPreparedListener(player -> {
            log("video play prepared");
            videoLeng = player.getDuration();
            // autoStart starts playback and then seeks to the saved position. Otherwise single
            // mode pauses straight away and waits for the play switch, while slide mode leaves the
            // player as it is.
            if (autoStart) {
                player.start();
                player.seekTo(seekPosition);
            } else if (!isSlidePlay)
                pause();
            if (autoPlay)
                startPlay();
            if (textureView != null) {
                if (textureView instanceof Panoramic360View) {
                    ((Panoramic360View) textureView).setMountMode(perspective.isChecked() ? Panoramic360View.MountMode.TOP :
                            Panoramic360View.MountMode.WALL);
                } else if (textureView instanceof Panoramic360ViewRS) {
                    ((Panoramic360ViewRS) textureView).setMountMode(perspective.isChecked() ? Panoramic360ViewRS.MountMode.TOP :
                            Panoramic360ViewRS.MountMode.WALL);
                }
            }
            // Runs after layout so that the measured width is known. The width is recorded even
            // when the video size is unknown; in that case the method returns before resizing.
            if (!isStretch) {
                post(() -> {
                    int w = player.getVideoWidth(), h = player.getVideoHeight();
                    width = getMeasuredWidth();
                    if (w <= 0 || h <= 0) return;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.width = width;
                    // For a 1080 px wide view and a 1920x1080 video, the height becomes 1080 *
                    // 1080 / 1920 = 607 px.
                    layoutParams.height = (width * h) / w;
                    textureView.setLayoutParams(layoutParams);
                });
            }
        });
        mediaPlayer.setOnSeekCompleteListener(player -> {
            log("seek to complete");
        });
        // Buffering updates act as the progress tick. Nothing is reported while a seek is running
        // or while the position is still 0.
        mediaPlayer.setOnBufferingUpdateListener((ijkMediaPlayer, percent) -> {
            // This local position is the playback time and hides the list-position field inside
            // this callback.
            long position = ijkMediaPlayer.getCurrentPosition();
            if (onVideoPlayingListener != null && !isSeekToing && position != 0) {
                onVideoPlayingListener.onPlaying(position, videoLeng);
            }
            log("当前进度：＝＝＞"+position+"  lengall:==> " + videoLeng);
        });
        // Returning false leaves the info event to the player's default handling.
        mediaPlayer.setOnInfoListener((ijkMediaPlayer, i, i1) -> {
            log("onInfo:" + i + ",extra:" + i1);

            switch (i) {
                // If a seek is parked, it is replayed and the case ends. If none is parked,
                // control falls through into the buffering-end handling below.
                case 10008:
                    if (seekTimeBuff != 0) {
                        Log.e("move", "seek time buff");
                        isSeekToing = false;
                        seekTo(seekTimeBuff);
                        seekTimeBuff = 0;
                        break;
                    }
                // Buffering is over: child 0 is shown, and while playing the flipper is hidden
                // after the dismiss delay.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    isSeekToing = false;
                    viewFlipper.setDisplayedChild(0);
                    if (mediaPlayer.isPlaying())
                        handler.postDelayed(() -> {
                            viewFlipper.setVisibility(GONE);
                        }, DISMISS_DELAY);
                    break;
                // Pending hides are cancelled so that the loading child (1) stays visible while
                // buffering.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    handler.removeCallbacksAndMessages(null);
                    viewFlipper.setVisibility(VISIBLE);
                    viewFlipper.setDisplayedChild(1);
                    break;
            }
            return false;
        });
        // Errors are only logged.
        mediaPlayer.setOnErrorListener((ijkMediaPlayer, i, i1) -> {
            log("onError:" + i + ",extra:" + i1);
            return false;
        });
        mediaPlayer.setOnControlMessageListener(i -> {
            log("control info :==>" + i);
            return null;
        });
        if (isSlidePlay)
            PlayerControl.getInstance().addPlayer(position, this);
    }

    public void setVideoTitle(String title) {
        videoTitle.setText(title);
    }

    public void setControllerEnable(boolean flag) {
        switchButton.setClickable(flag);
        switchButton.setEnabled(flag);
    }

    /**
     * Does nothing without a player. Otherwise it enables the perspective switch, hides the cover,
     * starts playback and schedules the overlay and bars to hide after the dismiss delay.
     */
    public void startPlay() {
        if (mediaPlayer != null) {
            log("start play");
            perspective.setEnabled(true);
            perspective.setClickable(true);
            imageView.setVisibility(GONE);
            mediaPlayer.start();
            //幻灯
            if (isSlidePlay && !isParam && !isLand)
                zoom_portrait.setVisibility(View.VISIBLE);
            else
                zoom_portrait.setVisibility(View.GONE);
            // The delayed hide covers both the flipper and the control bar; later clicks or pause
            // cancel it.
            handler.postDelayed(() -> {
                viewFlipper.setVisibility(GONE);
                dismissControlbar();
            }, DISMISS_DELAY);
            if (onVideoPlayingStateChangeListener != null)
                onVideoPlayingStateChangeListener.stateChange(true);
        }
    }

    /**
     * In slide mode the zoom button is hidden even without a player. The rest runs only with a
     * player and restores the paused look: flipper child 0, the cover image and an unchecked
     * switch.
     */
    public void pause() {
        if (isSlidePlay)
            zoom_portrait.setVisibility(GONE);
        if (mediaPlayer != null) {
            log("pause videoposition:" + position + " mediaPlayer: " + mediaPlayer);
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            // Cancelling the hide tasks keeps the paused overlay visible.
            handler.removeCallbacksAndMessages(null);
            viewFlipper.setVisibility(VISIBLE);
            viewFlipper.setDisplayedChild(0);
            imageView.setVisibility(View.VISIBLE);
            // The cover URL is loaded only in slide mode and only while the activity is alive;
            // otherwise the loading drawable is shown.
            if (!ActivityUtils.isDestory(activity)) {
                if (imageView.getVisibility() == VISIBLE && isSlidePlay && coverUrl != null) {
                    Glide.with(activity).asDrawable().load(coverUrl).placeholder(R.drawable.bg_loading)
                            .dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable
                            .msg_placeholder).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.bg_loading);
                }
            }
            // Unchecking with the two-argument setChecked updates the switch's look after a pause
            // that came from code.
            switchButton.setChecked(false, false);
            if (onVideoPlayingStateChangeListener != null)
                onVideoPlayingStateChangeListener.stateChange(false);
        }
    }

    /**
     * Shows the failure background with flipper child 3. Pending hides are cancelled so that this
     * state stays on screen.
     */
    public void showNoVideo() {
        handler.removeCallbacksAndMessages(null);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.play_failure_bg);
        viewFlipper.setVisibility(VISIBLE);
        viewFlipper.setDisplayedChild(3);
    }

    /**
     * Same as showNoVideo, but with flipper child 2.
     */
    public void showRefresh() {
        handler.removeCallbacksAndMessages(null);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.play_failure_bg);
        viewFlipper.setVisibility(VISIBLE);
        viewFlipper.setDisplayedChild(2);
    }

    /**
     * An empty URL throws at once, on the caller's thread. The player setup itself is posted to
     * this view's message queue.
     */
    public void setDatasourse(final String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("播放url不能为空");
        }
        post(() -> {
            initIJKPlayer();
            if (mediaPlayer != null) {
                try {
                    // Resetting the length makes progress reports carry -1 until onPrepared stores
                    // the new duration.
                    videoLeng = -1;
                    log("set url" + url);
                    mediaPlayer.setDataSource(url);
                    viewFlipper.setVisibility(VISIBLE);
                    viewFlipper.setDisplayedChild(1);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.bg_loading);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param viewContainer 全屏容器
     * @param activity_     布局activity
     * @param coverUrl      播放的封面图
     * @param videoPosition 播放的视频在列表中的位置
     * @param cid           设备的cid
     * @param os            设备类型
     * @param time          事件的时间
     */
    public void init(RelativeLayout viewContainer, Activity activity_, GlideUrl coverUrl, int videoPosition,
                     String cid, int os, long time, boolean isCloudOpened) {
        // Must be called before playback and before slide-mode clicks, which read the activity
        // stored here.
        this.fullScreenContainer = viewContainer;
        activity = activity_;
        position = videoPosition;
        this.coverUrl = coverUrl;
        this.cid = cid;
        this.os = os;
        this.time = time;
        this.isCloudOpened = isCloudOpened;
        // The flipper overlay is shown only when the cloud album is open.
        viewFlipper.setVisibility(isCloudOpened ? View.VISIBLE : View.GONE);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(activity).asDrawable().load(coverUrl).placeholder(R.drawable.bg_loading).error(R.drawable.msg_placeholder).dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.msg_placeholder).into(imageView);
    }

    /**
     * Seeks to value. It returns false when there is no player or when another seek is still
     * running; in the second case the value is parked and replayed later.
     */
    public boolean seekTo(long value) {

        // Only the most recent value requested during a running seek survives.
        if (mediaPlayer == null || isSeekToing) {
            if (isSeekToing) {
                seekTimeBuff = value;
            }
            return false;
        }

        beforeSeekposition = value;
        isSeekToing = true;
        log("seek to " + value);
        // When the position is past the known length, the player is rebuilt on the same source and
        // started again at value. Until prepare, videoLeng is -1 and any position is at least 0,
        // so this branch is taken then as well.
        if (mediaPlayer.getCurrentPosition() > videoLeng) {
            String path = mediaPlayer.getDataSource();
            mediaPlayer.reset();
            mediaPlayer.release();
            // autoStart true makes onPrepared start the new player and seek it to value.
            createNewPlayer(true, value);
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (value < 0) {
            // Negative targets are clamped to the start.
            mediaPlayer.seekTo(0);
        } else if (value >= videoLeng) {
            // Targets at or past the end land one second before the player's duration; for a
            // length of 60000 and a target of 70000, the seek goes to 59000.
            mediaPlayer.seekTo(getVideoLength() - 1000);
        } else {
            // A direct seek clears any parked value.
            seekTimeBuff = 0;
            mediaPlayer.seekTo(value);
        }

        return true;
    }

    /**
     * False keeps the aspect ratio: the texture view is sized from the video dimensions.
     */
    public void setStretchStyle(boolean flag) {
        this.isStretch = flag;
    }

    /**
     * Both getters return 0 when there is no player.
     */
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getVideoLength() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /**
     * Attaches the surface for a player created before its texture was ready. Panoramic views are
     * skipped here, as in createNewPlayer.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        log(" onSurfaceTextureAvailable surface:" + surface);
        if (mediaPlayer != null) {
            if (!(textureView instanceof Panoramic360View) && !(textureView instanceof Panoramic360ViewRS)) {
                mediaPlayer.setSurface(new Surface(surface));
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        log("onSurfaceTextureDestroyed +surface:" + surface);
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Empty messages are dropped; all others go to the debug log under TAG.
     */
    private void log(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(TAG, message);
    }

    /**
     * Playback resumes only when the caller passes true and onPause had found the player running.
     * The flag is cleared so a second resume does nothing.
     */
    public void onResume(boolean justWifi) {
        if (justWifi && isNeedContinue) {
            startPlay();
            isNeedContinue = false;
        }
        // Panoramic views get their own resume call whether or not playback resumes.
        if (textureView != null) {
            if (textureView instanceof Panoramic360View) {
                ((Panoramic360View) textureView).onResume();
            } else if (textureView instanceof Panoramic360ViewRS) {
                ((Panoramic360ViewRS) textureView).onResume();
            }
        }
    }

    public void onPause() {
        // The playing state must be recorded before pause() runs, because after pause isPlaying
        // would report false.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            isNeedContinue = true;
        if (textureView != null) {
            if (textureView instanceof Panoramic360View) {
                ((Panoramic360View) textureView).onPause();
            } else if (textureView instanceof Panoramic360ViewRS) {
                ((Panoramic360ViewRS) textureView).onPause();
            }
        }
        pause();
    }

    /**
     * Releases the player and resets the overlay. After this, startPlay and pause do nothing until
     * a new player is created.
     */
    public void onDestory() {
        // Pending hide tasks are cancelled before the player is released.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Panoramic views are destroyed but kept. A plain view's reference is dropped, although
        // the view stays in surfaceLayout; takePic then returns null.
        if (textureView != null) {
            if (textureView instanceof Panoramic360View) {
                ((Panoramic360View) textureView).onDestroy();
            } else if (textureView instanceof Panoramic360ViewRS) {
                ((Panoramic360ViewRS) textureView).onDestroy();
            } else {
                textureView = null;
            }

        }
        // In slide mode the cover comes back and the zoom button is hidden.
        if (isSlidePlay) {
            imageView.setVisibility(View.VISIBLE);
            if (!ActivityUtils.isDestory(activity) && coverUrl != null) {
                Glide.with(activity).asDrawable().load(coverUrl).placeholder(R.drawable.bg_loading)
                        .dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.msg_placeholder).into(imageView);
            }
            if (zoom_portrait.getVisibility() == View.VISIBLE) {
                zoom_portrait.setVisibility(View.GONE);
            }
        }
        // Child 0 is shown, the switch is unchecked and any bar animation is stopped.
        viewFlipper.setVisibility(VISIBLE);
        viewFlipper.setDisplayedChild(0);
        switchButton.setChecked(false, false);
        landBottomContainer.animate().cancel();
        landTopTile.animate().cancel();
    }

    public boolean isLand() {
        return isLand;
    }

    /**
     * Records the orientation and whether this view drives its own control bar, then resizes the
     * video and moves the perspective button.
     */
    public void onConfigurationChanged(int orientation, boolean showSelfControl) {

        this.showSelfControl = showSelfControl;
        // isLand must be set before showControlbar, because showControlbar returns early unless it
        // is true.
        isLand = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape shows the bars and hides them after 3000 ms; portrait hides them right away.
        if (isLand) {
            showControlbar();
            handler.postDelayed(this::dismissControlbar, 3000);
        } else {
            dismissControlbar();
        }
        // Resizing needs a non-stretched player with a known video size. Landscape also needs the
        // width recorded at prepare time.
        if (!isStretch && mediaPlayer != null && mediaPlayer.getVideoWidth() > 0
                && mediaPlayer.getVideoHeight() > 0 && (width != -1 || !isLand)) {
            int w = mediaPlayer.getVideoWidth(), h = mediaPlayer.getVideoHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            if (isLand) {
                // In landscape the recorded width becomes the height: for width 1080 and a
                // 1280x720 video, the view becomes 1920x1080.
                layoutParams.height = width;
                layoutParams.width = width * w / h;
            } else {
                // In portrait the recorded width is used if there is one, otherwise the measured
                // width; for 1080 and 1280x720 the height is 607.
                if (width != -1) {
                    layoutParams.width = width;
                    layoutParams.height = width * h / w;
                } else {
                    layoutParams.width = getMeasuredWidth();
                    layoutParams.height = (layoutParams.width * h) / w;
                }

            }
            textureView.setLayoutParams(layoutParams);
        }
        //重设视角切换按钮的位置
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The perspective button sits 15 dp from the right, and 60 dp from the bottom in landscape
        // or 14 dp in portrait.
        rootParams.rightMargin = dip2px(15);
        if (isLand) {
            rootParams.bottomMargin = dip2px(60);
        } else {
            rootParams.bottomMargin = dip2px(14);
        }
        perspective.setLayoutParams(rootParams);
        log(isLand ? "横向" : "竖向");
    }

    /**
     * true restores the system bars; false hides them with sticky immersive flags.
     */
    protected void toggleSystemBarVisibility(boolean show) {
        if (show) {
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            // Immersive sticky mode with fullscreen and hidden navigation is used for full-screen
            // playback.
            int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            this.setSystemUiVisibility(newVis);
        }
    }

    /**
     * Shows this layout full screen in a WindowManager overlay window. The caller must already
     * have moved to landscape and resized the container.
     */
    private void initFloatView() {
        // The container is emptied so that the layout has no parent, which WindowManager.addView
        // requires.
        fullScreenContainer.removeAllViews();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With FLAG_NOT_TOUCH_MODAL, touches outside the window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // API 26 and later require the application-overlay type; older versions use the toast
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(smartPlayerView, layoutParams);
    }

    /**
     * Sizes the host container to the full screen height in landscape and to 180 dp otherwise. It
     * reads isLand, so onConfigurationChanged must run first.
     */
    private void setReslution() {

        int height = DensityUtil.getScreenHeight(getContext());
        // At a density of 3.0, 180 dp gives 540 px.
        if (!isLand()) {
            height = DensityUtil.dip2px(getContext(), 180);
        }

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) fullScreenContainer.getLayoutParams();
        layoutParams.height = height;
        fullScreenContainer.setLayoutParams(layoutParams);
    }

    /**
     * 转化dip为px
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 2.75 gives
        // 41.25 + 0.5, truncated to 41.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Null before setDeviceOs, and null again after onDestory for a plain view.
     */
    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Assigned in every constructor before initView reads it.
     */
    private Context mContext;

    public void setOnVideoPlayingListener(OnVideoPlayingListener onVideoPlayingListener) {
        this.onVideoPlayingListener = onVideoPlayingListener;
    }

    private long beforeSeekposition = 0;

    /**
     * onPlaying is fed from buffering updates with the playback position and videoLeng, which
     * stays -1 until the player is prepared.
     */
    public interface OnVideoPlayingListener {
        void onPlaying(long currentPosition, long length);
    }

    public void setOnVideoPlayingStateChangeListener(OnVideoPlayingStateChangeListener onVideoPlayingStateChangeListener) {
        this.onVideoPlayingStateChangeListener = onVideoPlayingStateChangeListener;
    }

    /**
     * Called with true by startPlay and with false by pause.
     */
    public interface OnVideoPlayingStateChangeListener {
        void stateChange(boolean isPlay);
    }

    public void setOnVideoScreenOnClick(OnVideoScreenOnClick onVideoScreenOnClick) {
        this.onVideoScreenOnClick = onVideoScreenOnClick;
    }

    /**
     * In slide mode it is called only when nothing plays in portrait; in single mode it is called
     * after every overlay toggle.
     */
    public interface OnVideoScreenOnClick {
        void onScreenOnClick(View onClick);
    }
}
