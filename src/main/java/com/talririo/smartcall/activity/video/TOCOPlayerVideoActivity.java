/*
 * Shows live video from one device, chosen by the "cid" intent extra, through the player held by
 * the shared TOCOPlayerHelper, and drives the controls for sound, two-way talk, recording,
 * snapshots, camera scene, battery and screen orientation. onCreate resolves did and uuid and
 * calls initPlayer; onStart registers listeners and connects; onConnectStateChanged then leads to
 * setConnectSuccessful, which loads the device config and starts battery polling. Play requests
 * run playVideo on a pool thread, and the first I-frame callback switches the UI to its playing
 * state through setPlaySuccessful. mIsPlay, mVoiceOpened, mMicOpened, mSurface and mTocoConfig are
 * shared by the UI-thread handlers and the pool-thread tasks. The nested PlayerHandlder carries
 * battery results onto the main thread, and the nested VoiceRenderer streams microphone audio to
 * the player.
 */
package com.talririo.smartcall.activity.video;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.OrientationListener;
import com.talririo.smartcall.utils.OrientationUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.ToastUtils;
import com.talririo.smartcall.widget.CustomToolbar;
import com.talririo.smartcall.widget.RadioGroupExt;
import com.talririo.smartcall.widget.RecordTimeView;
import com.talririo.smartcall.widget.ScaleLayout;
import com.talririo.smartcall.widget.SwitchButton;
import com.talririo.smartcall.widget.VideoPlayStateView;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for orientation, texture surface, play-overlay, scene radio group,
 * player and msgpack callbacks. The player and msgpack listeners are attached only between onStart
 * and onStop, so connect and notification events are not handled while the activity is stopped.
 */
public class TOCOPlayerVideoActivity extends RootActivity implements OrientationListener, TextureView.SurfaceTextureListener, VideoPlayStateView.PlayActionListener, RadioGroupExt.OnCheckedChangeListener, TOCOPlayerHelper.TOCOPlayListener, AppMsgManager.MsgpackNotificationListener {

    private static final String TAG = "TOCOPlayerVideoActivity";
    CustomToolbar mCustomToolbar;
    TextureView mTextureView;
    RelativeLayout mMenuContainer;
    ScaleLayout mVideoContainer;
    ImageView mPreview;
    VideoPlayStateView mPlayStateFlipper;
    ImageView mScreenShot;
    /**
     * Each land-prefixed switch mirrors a portrait control and shares its click or checked
     * handler. setPlaySuccessful, setVideoPlayState, setMicOpened and setVoiceOpened update both
     * members of each pair together.
     */
    SwitchButton mLandScreenShot;
    RelativeLayout mVoiceContainer;
    SwitchButton mVoiceButton;
    SwitchButton mLandVoiceButton;
    RelativeLayout mMicContainer;
    SwitchButton mMicButton;
    SwitchButton mLandMicButton;
    ImageView mScreenSetting;
    SwitchButton mLandScreenSetting;
    ImageView mFullScreen;
    SwitchButton mLandFullScreen;
    TextView mSafeProtect;
    ImageView mSafeDot;
    TextView mHistoryVideo;

    // screen settings
    ConstraintLayout mScreenSettingOptionContainer;
    RadioGroupExt mScreenSettingRadioGroup;
    RadioButton mScreenSettingDefault;
    RadioButton mScreenSettingBackLight;
    RadioButton mScreenSettingStrongLight;
    RadioButton mScreenSettingQuickMovement;
    RadioButton mScreenSettingWideDynamic;
    // land
    ConstraintLayout mLandTopMenuContainer;
    ConstraintLayout mLandBottomMenuContainer;
    TextView mLandTitle;
    SwitchButton mLandPlayButton;
    TextView tvElectric;
    TextView tvShare;
    TextView recordBtn;
    SwitchButton landRecord;
    RecordTimeView recordTimeView;

    /**
     * Message codes for PlayerHandlder. QUERY_BATTERY starts a poll that posts itself again every
     * 30 seconds. The other codes select how the battery label looks, and UPDATE_BATTERY and
     * CHARGING_POWER_MODE carry the percent in arg1.
     */
    public static final int QUERY_BATTERY = 0x1000;
    public static final int LOWER_BATTERY_WARN = 0x1001;
    public static final int UPDATE_BATTERY = 0x1002;
    public static final int USB_POWER_MODE = 0x1003;
    public static final int CHARGING_POWER_MODE = 0x1004;
    public static final int UNKNOW_MODE = 0x1005;

    private TOCOPlayerHelper playerHelper;
    /**
     * Saves and looks up the "Live" preview frame and the user's snapshots for this cid.
     */
    private SnapHelper mSnapHelper;
    /**
     * Becomes true only after setPlaySuccessful(true) or setVideoPlayState(true). It gates
     * pausing, intercom, stopIntercome and rotation to landscape.
     */
    private boolean mIsPlay;
    /**
     * Set when a play is requested and cleared by the first I-frame. While it is set, a tap on the
     * video does not bring back the play button.
     */
    private boolean mIsLoading;
    /**
     * Both audio flags are forced to false whenever the play state turns false, so they can only
     * be true while video is playing.
     */
    private boolean mMicOpened;
    private boolean mVoiceOpened;
    private int mScreenWidth;
    private VoiceRenderer mVoiceRenderer;
    private String cid;
    private static final int REQUEST_CODE_RECORD_AUDIO = 0x01;
    /**
     * Scene value sent to the device by setDeviceScene. onCheckedChanged and getSceneCheckId map
     * the values 0, 3, 4, 5 and 6 to the five scene buttons and back.
     */
    private int mCameraScene = SCENE_NONE;
    /**
     * did and uuid are always reassigned in onCreate before initPlayer is called, and in the one
     * path that does not reassign them the activity finishes first.
     */
    private String uuid = "00000000-0000-0000-0000-000000000000";
    private String did = "DEVICE-000000-PLACEHOLDER";
    /**
     * Wraps the TextureView's SurfaceTexture for the player. It is created by considerSetSurface
     * and released and cleared by stopVideo.
     */
    private Surface mSurface;
    /**
     * Null until loadConfig or ensureDeviceInfo receives the device config on the UI thread.
     */
    private TOCOConfig mTocoConfig;
    private static final int SCENE_NONE = 0;
    private static final int SCENE_INFRARED = 3;
    private static final int SCENE_STRONG_LIGHT_INHIBITION = 4;
    private static final int SCENE_QUICK_MOVEMENT = 5;
    /**
     * Once set, it stays true for the rest of this activity instance, so later low-battery results
     * only update the label.
     */
    private boolean mHasShowLowBatteryWarnDialog = false;
    private PlayerHandlder playerHandlder;
    /**
     * Tracks whether the landscape menus are slid in, so a tap on the video can toggle them.
     */
    private boolean mLandSlideMenuShown;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * True between a successful recordVideo call and the matching stop. Leaving the playing state
     * also stops an active recording.
     */
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-argument Handler binds to the looper of the thread that creates it. Because
            // onCreate runs on the main thread, every battery message is handled on the UI thread.
            playerHandlder = new PlayerHandlder(this);
            AppManager.getAppManager().addActivity(TOCOPlayerVideoActivity.this);
            setContentView(R.layout.activity_toco_player);
            mCustomToolbar = findViewById(R.id.toolbar);
            mTextureView = findViewById(R.id.video_texture);
            mMenuContainer = findViewById(R.id.menu_container);
            mVideoContainer = findViewById(R.id.video_container);
            mPreview = findViewById(R.id.preview);
            mPlayStateFlipper = findViewById(R.id.play_state_flipper);
            mScreenShot = findViewById(R.id.screenshot);
            mLandScreenShot = findViewById(R.id.land_screen_shot);
            mVoiceContainer = findViewById(R.id.voice_container);
            mVoiceButton = findViewById(R.id.tb_voice);
            mLandVoiceButton = findViewById(R.id.land_voice);
            mMicContainer = findViewById(R.id.mic_container);
            mMicButton = findViewById(R.id.tb_mic);
            mLandMicButton = findViewById(R.id.land_mic);
            mScreenSetting = findViewById(R.id.screen_setting);
            mLandScreenSetting = findViewById(R.id.land_screen_setting);
            mFullScreen = findViewById(R.id.fullscreen);
            mLandFullScreen = findViewById(R.id.land_full_screen);
            mSafeProtect = findViewById(R.id.safe_protect);
            mSafeDot = findViewById(R.id.safe_dot);
            mHistoryVideo = findViewById(R.id.history_video);
            mScreenSettingOptionContainer = findViewById(R.id.screen_setting_option_container);
            mScreenSettingRadioGroup = findViewById(R.id.screen_setting_radio_group);
            mScreenSettingDefault = findViewById(R.id.screen_setting_default);
            mScreenSettingBackLight = findViewById(R.id.screen_setting_infrared);
            mScreenSettingStrongLight = findViewById(R.id.screen_setting_strong_light);
            mScreenSettingQuickMovement = findViewById(R.id.screen_setting_quick_movement);
            mScreenSettingWideDynamic = findViewById(R.id.screen_setting_wide_dynamic);
            mLandTopMenuContainer = findViewById(R.id.land_top_menu_container);
            mLandBottomMenuContainer = findViewById(R.id.land_bottom_menu_container);
            mLandTitle = findViewById(R.id.land_title);
            mLandPlayButton = findViewById(R.id.land_play_button);
            tvElectric = findViewById(R.id.tv_electric);
            tvShare = findViewById(R.id.share);
            recordBtn = findViewById(R.id.record_video_btn);
            landRecord = findViewById(R.id.land_record);
            recordTimeView = findViewById(R.id.record_time_view);

            // Portrait and landscape versions of each control go to the same handler, so the
            // behaviour does not depend on orientation.
            findViewById(R.id.land_option).setOnClickListener(this::onOptionClicked);
            findViewById(R.id.land_back).setOnClickListener(this::onBackClicked);
            recordBtn.setOnClickListener(view -> onStartRecordClicked());
            landRecord.setOnClickListener(view -> onStartRecordClicked());
            mLandPlayButton.setOnClickListener(view -> onLandPlayButtonClicked());
            mScreenShot.setOnClickListener(view -> onScreenShotClicked());
            mLandScreenShot.setOnClickListener(view -> onScreenShotClicked());
            mScreenSetting.setOnClickListener(view -> onScreenSettingClicked());
            mLandScreenSetting.setOnClickListener(view -> onScreenSettingClicked());
            mVideoContainer.setOnClickListener(view -> onVideoContainerClicked());
            tvShare.setOnClickListener(this::share);
            mFullScreen.setOnClickListener(view -> onFullScreenClicked());
            mLandFullScreen.setOnClickListener(view -> onFullScreenClicked());
            mSafeProtect.setOnClickListener(view -> onSafeProtectClicked());
            mHistoryVideo.setOnClickListener(view -> onHistoryVideoClicked());
            mVoiceButton.setOnCheckedChangeListener(this::onToggleVoice);
            mLandVoiceButton.setOnCheckedChangeListener(this::onToggleVoice);
            mMicButton.setOnCheckedChangeListener(this::onToggleMic);
            mLandMicButton.setOnCheckedChangeListener(this::onToggleMic);

            // The helper is a process-wide instance. onDestroy tears down its player on a pool
            // thread.
            playerHelper = TOCOPlayerHelper.getInstance();

            // Screen width is captured once here and later gives the 16:9 portrait height in
            // setVideoResolution.
            mScreenWidth = DensityUtil.getScreenWidth(TOCOPlayerVideoActivity.this);
            mScreenSettingRadioGroup.setOnCheckedChangeListener(this);
            cid = getIntent().getStringExtra("cid");
            mCustomToolbar.setOnBackClickListener(this::onBackClicked);
            // A known device with a serial number plays under that serial. A shared device, one
            // with a share_account, uses that account as uuid and hides sharing, safety and
            // history. A device the user owns uses the binding phone and gets the settings icon.
            // Without such data, the "did" extra is used, and the activity finishes if that extra
            // is empty.
            MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(cid);
            if (cidDataByCid != null && !TextUtils.isEmpty(cidDataByCid.sn)) {
                did = cidDataByCid.sn;
                uuid = TextUtils.isEmpty(cidDataByCid.share_account) ? PreferenceUtil.getBindingPhone(TOCOPlayerVideoActivity.this) : cidDataByCid.share_account;
                if (!TextUtils.isEmpty(cidDataByCid.share_account)) {
                    tvShare.setVisibility(View.GONE);
                    mSafeProtect.setVisibility(View.GONE);
                    mHistoryVideo.setVisibility(View.GONE);
                } else {
                    mCustomToolbar.showRightIcon(true);
                    mCustomToolbar.setOnRightIconClickListener(this::onOptionClicked);
                }
            } else {
                did = getIntent().getStringExtra("did");
                if (TextUtils.isEmpty(did)) {
                    finish();
                    return;
                }
                uuid = PreferenceUtil.getBindingPhone(TOCOPlayerVideoActivity.this);
            }
            // Must come before the VoiceRenderer is built, because the renderer stores the player
            // handle that getPlayer returns at that moment.
            playerHelper.initPlayer(did, uuid);
            progressDialogUtil = new ProgressDialogUtil(this);
            mVoiceRenderer = new VoiceRenderer(playerHelper.getPlayer());
            // A failed microphone start turns both mic switches off; the renderer posts this
            // callback to the main thread.
            mVoiceRenderer.setOnRecordingFailedListener(() -> setMicOpened(false));
            mSnapHelper = new SnapHelper(cid, mPreview, mVideoContainer);
            mTextureView.setSurfaceTextureListener(this);
            mPlayStateFlipper.setPlayActionListener(this);
            OrientationUtil.getInstance().addCallback(this);
            // Starts with the portrait 16:9 video height.
            setVideoResolution(false);
    }

    /**
     * An empty alias falls back to the cid, so the title is never blank for a known device.
     */
    private String getAlias(final String alias, final String cid) {
            return TextUtils.isEmpty(alias) ? cid : alias;
    }

    /**
     * Passes the current config along, which is still null if it has not loaded yet.
     */
    void onOptionClicked(View view) {
            Log.e(TAG, "onOptionClicked: ");
            Intent intent = new Intent(TOCOPlayerVideoActivity.this, TOCOSettingActivity.class);
            startActivity(intent.putExtra("cid", cid).putExtra("config", mTocoConfig));
    }

    void onBackClicked(View view) {
            Log.e(TAG, "onBackClicked: ");
            finish();
    }

    /**
     * Runs on every resume. It resets the controls to the not-playing state and shows the last
     * saved "Live" frame until video arrives again.
     */
    private void refreshView() {
            MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(cid);
            if (cidDataByCid != null) {
                String title = getAlias(cidDataByCid.alias, cidDataByCid.cid);
                mCustomToolbar.setTitle(title);
                mLandTitle.setText(title);
            }
            setPlaySuccessful(false);
            loadPreviewPicture();
    }


    /**
     * The connect call runs off the main thread, and its outcome comes back through
     * onConnectStateChanged.
     */
    @Override
    protected void onStart() {
            super.onStart();
            playerHelper.addListener(TOCOPlayerVideoActivity.this);
            AppMsgManager.getInstance().addListener(TOCOPlayerVideoActivity.this);
            ThreadPoolUtils.execute(() -> playerHelper.connect());
    }


    /**
     * Runs after every successful connect. It hands the player to the zoomable container, starts
     * the battery poll and applies the loaded config on the UI thread.
     */
    private void loadConfig() {
            ThreadPoolUtils.execute(() -> {
                mVideoContainer.setPlayerHandler(playerHelper.getPlayer());
                // query battery's info
                playerHandlder.sendEmptyMessage(QUERY_BATTERY);
                playerHelper.loadAllConfig(tocoConfig -> runOnUiThread(() -> {
                    mTocoConfig = tocoConfig;
                    initViewWithConfig();
                }), null);
            });
    }


    /**
     * The preview is shown on every resume and hidden again only when a play state turns true.
     */
    @Override
    protected void onResume() {
            super.onResume();
            refreshView();
            mPreview.setVisibility(View.VISIBLE);
    }


    /**
     * Both Glide caches are skipped, so the file that onPauseAction saved most recently under
     * "Live" is read fresh. A missing file falls back to the loading drawable.
     */
    private void loadPreviewPicture() {
            Glide.with(this)
                    .load(mSnapHelper.getSnapPicturePath("Live"))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontTransform()
                    .placeholder(R.drawable.bg_loading)
                    .error(R.drawable.bg_loading)
                    .into(mPreview);
    }


    private void initPlayerView() {
            int orientation = getResources().getConfiguration().orientation;
    }


    /**
     * Leaving the screen saves the current frame and stops playback when video is playing.
     */
    @Override
    protected void onPause() {
            super.onPause();
            onPauseAction();
    }


    @Override
    protected void onStop() {
            super.onStop();
            playerHelper.removeListener(TOCOPlayerVideoActivity.this);
            AppMsgManager.getInstance().removeListener(TOCOPlayerVideoActivity.this);
    }


    /**
     * Clearing the handler queue ends the 30-second battery poll. The player is destroyed on a
     * pool thread, and the renderer callback is detached so it no longer reaches this activity.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
            playerHandlder.removeCallbacksAndMessages(null);
            OrientationUtil.getInstance().removeCallback(this);
            ThreadPoolUtils.execute(() -> playerHelper.destroy());
            if (mVoiceRenderer != null) {
                mVoiceRenderer.setOnRecordingFailedListener(null);
            }
    }

    /**
     * Called by the player helper, and the UI work is posted with runOnUiThread. This is the point
     * where the play state becomes true, not when TOCO_StartPlay returns.
     */
    @Override
    public void gotIFrameCallback() {
            Log.e(TAG, "gotIFrameCallback: ");
            mIsLoading = false;
            runOnUiThread(() -> setPlaySuccessful(true));
    }

    /**
     * Hides the play overlay and slides the landscape menus back. It is posted on the TextureView,
     * so autoHide can cancel it.
     */
    private Runnable mAutoHideRunnable = new Runnable() {
        @Override
        public void run() {
            mTextureView.removeCallbacks(this);
            mPlayStateFlipper.hide();
            animateLandSlideMenu(false);
        }
    };

    /**
     * Any pending hide is always removed first, so at most one is queued. Passing true restarts
     * the 3-second countdown, and false only cancels it.
     */
    private void autoHide(boolean autoHide) {
            mTextureView.removeCallbacks(mAutoHideRunnable);
            if (autoHide) {
                mTextureView.postDelayed(mAutoHideRunnable, 3 * 1000);
            }
    }

    /**
     * The subtitle has three states: connected, still connecting, or failed. Controls that need
     * the device are enabled only when connected. A failure turns on auto-connect in the helper.
     */
    private void setConnectSuccessful(boolean connectSuccessful) {
            mCustomToolbar.setSubTitle(connectSuccessful ? R.string.OUTDOOR_NET_LED_LIGHT : playerHelper.isConnecting() ? R.string.is_connecting_device : R.string.Device_connection_failed);
            mSafeProtect.setEnabled(connectSuccessful);
            mHistoryVideo.setEnabled(connectSuccessful);
            mPlayStateFlipper.setPlayStateEnable(connectSuccessful);
            mCustomToolbar.setRightIconEnable(connectSuccessful);
            if (!connectSuccessful) {
                playerHelper.setAutoConnect(true);
            } else {
                // 连接成功同时更新电量信息
                loadConfig();
            }
    }

    /**
     * Moves the UI into or out of the playing state. Going out shows the play button and does not
     * disable the orientation listener. Both audio flags become false when not playing, and the
     * switches are set again from those flags.
     */
    private void setPlaySuccessful(boolean playSuccessful) {
            mVideoContainer.setEnable(playSuccessful);
            mIsPlay = playSuccessful;
            if (playSuccessful) {
                autoHide(true);
                mPlayStateFlipper.showPauseView();
                OrientationUtil.getInstance().enable();
            } else {
                autoHide(false);
                Log.e(TAG, "setPlaySuccessful: " + playSuccessful);
                mPlayStateFlipper.showPlayView();
            }
            mVoiceOpened = playSuccessful && mVoiceOpened;
            mMicOpened = playSuccessful && mMicOpened;

            mLandPlayButton.setChecked(playSuccessful);
            mTextureView.setKeepScreenOn(playSuccessful);
            mScreenShot.setEnabled(playSuccessful);
            mLandScreenShot.setEnabled(playSuccessful);
            mVoiceButton.setEnabled(playSuccessful);
            mLandVoiceButton.setEnabled(playSuccessful);
            mMicButton.setEnabled(playSuccessful);
            mLandMicButton.setEnabled(playSuccessful);
            mScreenSetting.setEnabled(playSuccessful);
            mLandScreenSetting.setEnabled(playSuccessful);
            mFullScreen.setEnabled(playSuccessful);
            mLandFullScreen.setEnabled(playSuccessful);
            recordBtn.setEnabled(playSuccessful);
            landRecord.setEnabled(playSuccessful);
            mVoiceButton.setChecked(mVoiceOpened, false);
            mLandVoiceButton.setChecked(mVoiceOpened, false);
            mMicButton.setChecked(mMicOpened, false);
            mLandMicButton.setChecked(mMicOpened, false);
            if (playSuccessful) {
                mPreview.setVisibility(View.GONE);
            }
            if (!playSuccessful && isRecording) {
                isRecording = false;
                playerHelper.stopRecordVideo(this);
            }
    }

    /**
     * Same as setPlaySuccessful, except that the false case shows the offline error view with a
     * help action and disables the orientation listener. playVideo calls it when every start
     * attempt has failed.
     */
    private void setVideoPlayState(boolean isPlay) {
            mVideoContainer.setEnable(isPlay);
            mIsPlay = isPlay;
            if (isPlay) {
                autoHide(true);
                mPlayStateFlipper.showPauseView();
                OrientationUtil.getInstance().enable();
            } else {
                autoHide(false);
                Log.e(TAG, "setVideoPlayFail: " + isPlay);
                mPlayStateFlipper.showErrorView(getResources().getString(R.string.NOT_ONLINE),getResources().getString(R.string.SEE_HELP));
                OrientationUtil.getInstance().disable();
            }
            mVoiceOpened = isPlay && mVoiceOpened;
            mMicOpened = isPlay && mMicOpened;
            mLandPlayButton.setChecked(isPlay);
            mTextureView.setKeepScreenOn(isPlay);
            mScreenShot.setEnabled(isPlay);
            mLandScreenShot.setEnabled(isPlay);
            mVoiceButton.setEnabled(isPlay);
            mLandVoiceButton.setEnabled(isPlay);
            mMicButton.setEnabled(isPlay);
            mLandMicButton.setEnabled(isPlay);
            mScreenSetting.setEnabled(isPlay);
            mLandScreenSetting.setEnabled(isPlay);
            mFullScreen.setEnabled(isPlay);
            mLandFullScreen.setEnabled(isPlay);
            recordBtn.setEnabled(isPlay);
            landRecord.setEnabled(isPlay);
            mVoiceButton.setChecked(mVoiceOpened, false);
            mLandVoiceButton.setChecked(mVoiceOpened, false);
            mMicButton.setChecked(mMicOpened, false);
            mLandMicButton.setChecked(mMicOpened, false);
            if (isPlay) {
                mPreview.setVisibility(View.GONE);
            }
            if (!isPlay && isRecording) {
                isRecording = false;
                playerHelper.stopRecordVideo(this);
            }
    }

    /**
     * In landscape, Back first returns to portrait through onOrientationChanged and only leaves
     * the screen when pressed in portrait.
     */
    @Override
    public void onBackPressed() {
            if (isLand()) {
                onOrientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.onBackPressed();
            }
    }

    @Override
    public void recPlayOverCallback() {
            Log.e(TAG, "recPlayOverCallback: ");
    }

    @Override
    public void playAbnormalCallback() {
            Log.e(TAG, "playAbnormalCallback: ");
    }

    /**
     * Connect callbacks are handled on the UI thread.
     */
    @Override
    public void onConnectStateChanged(boolean isConnected) {
            runOnUiThread(() -> setConnectSuccessful(isConnected));
    }

    /**
     * Starts or stops microphone streaming. On Android 6 and later, a missing RECORD_AUDIO
     * permission triggers a request, resets the mic switches and returns, and
     * onRequestPermissionsResult handles the answer. Without a renderer or active playback, the
     * mic is forced off. With capturerAudio false, only stopRender runs.
     */
    public void startIntercome(boolean capturerAudio) {
            Log.e(TAG, "startIntercome: ");
            boolean hasPermissionForRecordAudio = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermissionForRecordAudio =
                        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }
            if (!hasPermissionForRecordAudio && capturerAudio) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_RECORD_AUDIO);
                setMicOpened(false);
                return;
            }
            if (mVoiceRenderer != null && mIsPlay) {
                if (capturerAudio) {
                    mVoiceRenderer.startRender();
                } else {
                    mVoiceRenderer.stopRender();
                }
            } else {
                setMicOpened(false);
            }
    }

    /**
     * Does nothing unless video is playing.
     */
    public void stopIntercome() {
            Log.e(TAG, "stopIntercome: ");
            if (mIsPlay) {
                mVoiceRenderer.stopRender();
            }
    }

    /**
     * Runs on a pool thread and makes at most 3 attempts, stopping as soon as TOCO_StartPlay
     * returns 0. Before each start, the surface is attached if needed. A -11 result triggers a
     * reconnect before the next attempt. For example, results of -11, -11 and 0 succeed on the
     * third attempt. On success, mute is set to 0 if voice is on and 1 if it is off. After failed
     * attempts, a toast and the error view are shown on the UI thread.
     */
    public void playVideo() {
            Log.e(TAG, "playVideo: ");
            int ret = -1;
            for (int retry = 0; ret != 0 && retry < 3; retry++) {
                if (!mIsPlay) {
                    considerSetSurface();
                    ret = TOCOPlayer.TOCO_StartPlay(playerHelper.getPlayer());
                    android.util.Log.i(TAG, "playVideo player is:" + playerHelper.getPlayer());
                    if (ret == -11) {
                        mIsPlay = false;
                        playerHelper.reconnect();
                    } else if (ret == 0) {    //播放成功
                        TOCOPlayer.TOCO_Mute(playerHelper.getPlayer(), mVoiceOpened ? 0 : 1);
                    }
                }
            }
            if (ret != 0) {
                runOnUiThread(() -> {
                    ToastUtil.showToast(TOCOPlayerVideoActivity.this, getString(R.string.Playback_failed));
                    setVideoPlayState(false);
                });
            }
            SLog.i("play video ret:" + ret);
    }

    // 停止视频
    public void stopVideo() {
            Log.e(TAG, "stopVideo: ");
            if (playerHelper.isConnected()) {
                TOCOPlayer.TOCO_StopPlay(playerHelper.getPlayer());
                mVoiceRenderer.stopRender();
                if (mSurface!=null) {
                    try {
                        mSurface.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSurface = null;
                }

            }
    }

    @Override
    public void onOrientationChanged(int orientation) {
            // Rotation is ignored until video plays, except a return to portrait. setPlaySuccessful(true)
            // enables the orientation listener.
            if (!mIsPlay && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return;
            // Landscape shows the landscape menus and hides the portrait menu and toolbar.
            // Returning to portrait resets the offsets that animateLandSlideMenu put on the
            // battery label and record timer, then clears the fullscreen and layout-no-limits
            // window flags.
            Log.e(TAG, "onOrientationChanged: " + orientation);
            setRequestedOrientation(orientation);
            boolean land = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            mLandTopMenuContainer.setVisibility(land ? View.VISIBLE : View.GONE);
            mLandBottomMenuContainer.setVisibility(land ? View.VISIBLE : View.GONE);

            if (!land) {
                tvElectric.setTranslationY(0);
                recordTimeView.setTranslationY(0);
            }

            mPlayStateFlipper.setHidePlayViewForce(land);
            autoHide(true);
            mMenuContainer.setVisibility(land ? View.GONE : View.VISIBLE);
            mCustomToolbar.setVisibility(land ? View.GONE : View.VISIBLE);
            if (land) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            setVideoResolution(land);
    }

    /**
     * In landscape the height is -1, which is ViewGroup.LayoutParams.MATCH_PARENT. In portrait it
     * is width × 9 / 16, truncated; for example, a 1080-pixel width gives 607.5, which becomes
     * 607.
     */
    private void setVideoResolution(boolean land) {
            ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
            layoutParams.height = land ? -1 : (int) (mScreenWidth * 9f / 16f);
            mVideoContainer.setLayoutParams(layoutParams);
    }


    /**
     * A surface that arrives before connect is not attached here. playVideo calls
     * considerSetSurface again before each start.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.e(TAG, "onSurfaceTextureAvailable,width:" + width + ",height:" + height);
            considerSetSurface();
    }

    /**
     * Creates a Surface only when none exists or the current one is no longer valid, the player is
     * connected and the texture is available. The invalid case covers a surface released by
     * onSurfaceTextureSizeChanged. The player call runs on a pool thread.
     */
    private void considerSetSurface() {
            boolean toSetSurface = mSurface == null || !mSurface.isValid();
            if (playerHelper.isConnected() && toSetSurface && mTextureView.isAvailable()) {
                mSurface = new Surface(mTextureView.getSurfaceTexture());
                ThreadPoolUtils.execute(() -> {
                    TOCOPlayer.TOCO_SetSurface(playerHelper.getPlayer(), mSurface);
                    mVideoContainer.setPlayerHandler(playerHelper.getPlayer());
                });
            }
    }

    /**
     * The old surface is released but left in place, so considerSetSurface sees it as invalid and
     * makes a new one from the same texture.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.e(TAG, "onSurfaceTextureSizeChanged,width:" + width + ",height:" + height);
            if (mSurface != null) {
                mSurface.release();
            }
            considerSetSurface();
    }


    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.e(TAG, "onSurfaceTextureDestroyed: ");
            return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 只弹第一次
     */
    private void showLowBatteryWarnDialog() {
            // The dialog cannot be cancelled and shows only its positive button, which closes it.
            if (mHasShowLowBatteryWarnDialog) {
                return;
            }
            mHasShowLowBatteryWarnDialog = true;
            Log.e(TAG, "showLowBatteryWarnDialog:");
            NotifyDialog dlg = new NotifyDialog(this);
            dlg.setCancelable(false);
            dlg.setButtonText(R.string.WELL_OK, R.string.DELETE);
            dlg.hideNegButton();
            dlg.show(R.string.Tap1_LowPower, null,
                    v -> dlg.dismiss());
    }

    /**
     * An empty result array, such as a cancelled request, counts as denied. The mic stays on only
     * if it was on and permission was granted, and startIntercome then starts or stops the
     * renderer to match.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                setMicOpened(mMicOpened && granted);
                startIntercome(mMicOpened);
            }
    }

    /**
     * Holds the activity weakly, so queued battery messages do not keep a finished activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class PlayerHandlder extends Handler {
        WeakReference<TOCOPlayerVideoActivity> contextWeakReference;

        public PlayerHandlder(TOCOPlayerVideoActivity context) {
            super();
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextWeakReference == null || contextWeakReference.get() == null)
                return;
            TOCOPlayerVideoActivity tocoPlayerVideoActivity = contextWeakReference.get();
            switch (msg.what) {
                case QUERY_BATTERY:
                    tocoPlayerVideoActivity.getBattery();
                    // poll every 30s
                    sendEmptyMessageDelayed(QUERY_BATTERY, 30 * 1000);
                    break;
                case LOWER_BATTERY_WARN:
                    tocoPlayerVideoActivity.showLowBatteryWarnDialog();
                    break;
                case CHARGING_POWER_MODE:
                    tocoPlayerVideoActivity.chargeIngPower(msg.arg1);
                    break;
                case USB_POWER_MODE:
                    tocoPlayerVideoActivity.usbPower();
                    break;
                case UNKNOW_MODE:
                    tocoPlayerVideoActivity.unknowPowerState();
                    break;
                case UPDATE_BATTERY:
                    tocoPlayerVideoActivity.updateBattery(msg.arg1);
                    break;

            }
        }
    }

    /**
     * An unknown battery status hides the label.
     */
    private void unknowPowerState() {
        tvElectric.setVisibility(View.GONE);
    }

    /**
     * Charging shows the percent with the label disabled and selected.
     */
    private void chargeIngPower(int percent) {
        tvElectric.setVisibility(View.VISIBLE);
        tvElectric.setEnabled(false);
        tvElectric.setSelected(true);
        tvElectric.setText(percent + "%");
    }

    /**
     * Wired power shows "USB" with the label disabled and not selected.
     */
    private void usbPower() {
        tvElectric.setVisibility(View.VISIBLE);
        tvElectric.setEnabled(false);
        tvElectric.setSelected(false);
        tvElectric.setText("USB");


    }

    /**
     * Enables the label and shows the percent. The selected state is left as it was.
     */
    private void updateBattery(int percent) {
        tvElectric.setVisibility(View.VISIBLE);
        tvElectric.setEnabled(true);
        tvElectric.setText(percent + "%");
    }

    /**
     * Records 16-bit PCM at 8000 Hz from the microphone and feeds it to the player's intercom.
     * mIntercome is set by startRender and stopRender on the calling thread and read by the loop
     * in run on a pool thread. The loop ends when the flag becomes false.
     */
    private static class VoiceRenderer implements Runnable {

        private long mVideoPlayerHandler;
        private boolean mIntercome;

        private static final int FREQ = 8000;
        private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_DEFAULT;
        private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int BUFFER_SIZE_640 = 640;
        private static final int BUFFER_SIZE_1280 = BUFFER_SIZE_640 * 2;
        private static final int BUFFER_SIZE_1920 = BUFFER_SIZE_640 * 3;

        private byte[] mByteBuffer;
        private int mBufferSize;
        private AudioRecord mAudioRecord;
        private RecordListener mListener;

        /**
         * Sizes the read buffer from the platform minimum. For example, a minimum of 700 gives
         * 1280, 500 gives 640, and 2000 stays 2000. A negative error result from getMinBufferSize
         * is below 640 and therefore gives 640.
         */
        VoiceRenderer(long playerHandler) {
            this.mVideoPlayerHandler = playerHandler;
            int minBufferSize = AudioRecord.getMinBufferSize(FREQ, CHANNEL_CONFIG, AUDIO_ENCODING);
            // round small buffer sizes up to a multiple of 640
            mBufferSize = minBufferSize;
            if (mBufferSize < BUFFER_SIZE_640) {
                mBufferSize = BUFFER_SIZE_640;
            } else if (mBufferSize < BUFFER_SIZE_1280) {
                mBufferSize = BUFFER_SIZE_1280;
            } else if (mBufferSize < BUFFER_SIZE_1920) {
                mBufferSize = BUFFER_SIZE_1920;
            }
            mByteBuffer = new byte[mBufferSize];
            setupAudioRecord();
        }

        /**
         * Without permission, or if the constructor throws, mAudioRecord stays null and run tries
         * again later. A voice-communication source is chosen when acoustic echo cancellation is
         * available, and the camcorder source is used otherwise.
         */
        private void setupAudioRecord() {
            boolean hasPermissionForRecordAudio = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermissionForRecordAudio =
                        ContextUtils.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED;
            }
            if (hasPermissionForRecordAudio) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mAudioRecord = AcousticEchoCanceler.isAvailable() ?
                                new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                        FREQ,
                                        CHANNEL_CONFIG, AUDIO_ENCODING, mBufferSize)
                                : new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                                FREQ,
                                CHANNEL_CONFIG, AUDIO_ENCODING, mBufferSize);

                    } else {
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                                FREQ,
                                CHANNEL_CONFIG, AUDIO_ENCODING, mBufferSize);
                    }
                } catch (Exception e) {
                    SLog.e("setup audio record failed:" + e.getMessage());
                }
            }
        }

        /**
         * The flag prevents a second capture loop from starting while one is running. A handle of
         * -1 is never started.
         */
        void startRender() {
            if (!mIntercome && mVideoPlayerHandler != -1) {
                mIntercome = true;
                ThreadPoolUtils.execute(this);
            }
        }

        /**
         * Clearing the flag ends the read loop in run. The player is told to stop only if a
         * session was active.
         */
        void stopRender() {
            if (mIntercome && mVideoPlayerHandler != -1) {
                TOCOPlayer.TOCO_StopIntercome(mVideoPlayerHandler);
            }
            mIntercome = false;
        }

        boolean isIntercome() {
            return mIntercome;
        }

        /**
         * Posts the failure to the main thread, where the activity's listener turns both mic
         * switches off.
         */
        void notifyAudioRecordingFailed() {
            mIntercome = false;
            if (mListener != null) {
                HandlerThreadUtils.postToMain(() -> mListener.onRecordError());
            }
        }

        /**
         * Permission is checked again here, because it may have changed since construction. A
         * missing AudioRecord is rebuilt once, and if it is still missing the failure is reported.
         * After TOCO_StartIntercome, each read buffer is passed to the player with the byte count
         * that read returned.
         */
        @Override
        public void run() {
            try {
                boolean hasPermissionForRecordAudio = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasPermissionForRecordAudio =
                            ContextUtils.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED;
                }

                if (!hasPermissionForRecordAudio) {
                    notifyAudioRecordingFailed();
                    SLog.e("start intercome error: no record audio permission");
                    return;
                }

                if (mAudioRecord == null) {
                    setupAudioRecord();
                }

                if (mAudioRecord == null) {
                    notifyAudioRecordingFailed();
                    SLog.e("audio record is not ready!!!");
                    return;
                }

                int numBytesRead;
                TOCOPlayer.TOCO_StartIntercome(mVideoPlayerHandler);
                mAudioRecord.startRecording();
                while (mIntercome) {
                    numBytesRead = mAudioRecord.read(mByteBuffer, 0, mBufferSize);
                    TOCOPlayer.TOCO_PutIntercomeData(mVideoPlayerHandler, mByteBuffer, numBytesRead);
                }
            } catch (Exception e) {
                mIntercome = false;
                e.printStackTrace();
                SLog.e("start audio recording error:" + e.getMessage());
            } finally {
                // Recording is stopped whether the loop ended normally or threw. The AudioRecord
                // object is kept so the next session can use it.
                if (mAudioRecord != null) {
                    try {
                        mAudioRecord.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.e("stop audio recording error:" + e.getMessage());
                    }
                }
            }
        }

        void setOnRecordingFailedListener(RecordListener listener) {
            mListener = listener;
        }

        interface RecordListener {
            void onRecordError();
        }
    }

    /**
     * The loading view is shown at once. Playback starts only if nothing is playing, and mIsPlay
     * turns true later, when the first I-frame arrives.
     */
    @Override
    public void onPlayAction() {
            mIsLoading = true;
            mPlayStateFlipper.showLoadingView();
            if (!mIsPlay) {
                ThreadPoolUtils.execute(TOCOPlayerVideoActivity.this::playVideo);
            }
    }

    /**
     * The frame shown now becomes the preview and is saved under "Live" for loadPreviewPicture.
     * The UI is reset before the stop runs on a pool thread.
     */
    @Override
    public void onPauseAction() {
            if (mIsPlay) {
                Bitmap bitmap = mTextureView.getBitmap();
                mPreview.setImageBitmap(bitmap);
                mSnapHelper.savePreviewPicture(bitmap, "Live");
                setPlaySuccessful(false);
                ThreadPoolUtils.execute(this::stopVideo);
            }
    }

    /**
     * Unlike onPlayAction, this always starts playVideo and does not set mIsLoading.
     */
    @Override
    public void onRefreshAction() {
            mPlayStateFlipper.showLoadingView();
            ThreadPoolUtils.execute(TOCOPlayerVideoActivity.this::playVideo);
    }

    @Override
    public void onMainContentAction() {

    }

    @Override
    public void onSubContentAction() {

    }

    /**
     * Toggles recording. Starting counts only when recordVideo returns 0. Stopping is refused
     * while the record timer reads below 3000: landscape shows the tip inside the timer, and
     * portrait shows a toast. A failed stop leaves recording on.
     */
    void onStartRecordClicked() {
        if (!isRecording) {
            int i = playerHelper.recordVideo();
            if (i == 0) {
                landRecord.setChecked(true, false);
                recordBtn.setSelected(true);
                recordTimeView.start();
                recordTimeView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onStartRecordClicked: 录制成功");
                isRecording = true;
            } else {
                Log.d(TAG, "onStartRecordClicked: 录制失败");
            }
        } else {
            if (recordTimeView.getRecordTime() < 3000) {
                if (isLand()) {
                    String tips = getString(R.string.short_video_time);
                    recordTimeView.setTips(tips);
                } else {
                    ToastUtils.showToast(R.string.short_video_time);
                }
                return;
            }
            int i = playerHelper.stopRecordVideo(this);
            if (i == 0) {
                isRecording = false;
                landRecord.setChecked(false, false);
                recordBtn.setSelected(false);
                recordTimeView.stop();
                recordTimeView.setVisibility(View.INVISIBLE);
                ToastUtils.showToast(R.string.SAVED_PHOTOS);
                Log.d(TAG, "onStartRecordClicked: 停止录制成功");
            } else {
                Log.d(TAG, "onStartRecordClicked: 停止录制失败");
            }
        }
    }

    /**
     * The landscape play button toggles between pause and play depending on mIsPlay.
     */
    void onLandPlayButtonClicked() {
            Log.e(TAG, "onLandPlayButtonClicked: ");
            if (mIsPlay) {
                onPauseAction();
            } else {
                onPlayAction();
            }
    }

    void onScreenShotClicked() {
            // 这里做截图
            Log.e(TAG, "onScreenShotClicked:");
            // Saves the frame the TextureView is showing at this moment.
            mSnapHelper.saveSnapPicture(mTextureView.getBitmap());
    }

    /**
     * The mute call runs on a pool thread. It sends 0 when voice is on and 1 when it is off, and
     * logs the result.
     */
    void onToggleVoice(CompoundButton buttonView, boolean isChecked) {
            Log.e(TAG, "onToggleVoice:");
            setVoiceOpened(isChecked);
            ThreadPoolUtils.execute(() -> SLog.i("TOCOPlayerVideoActivity" + "onToggleVoice: " + TOCOPlayer.TOCO_Mute(playerHelper.getPlayer(), mVoiceOpened ? 0 : 1)));
    }

    /**
     * The flag is set before startIntercome runs, which may turn it off again if there is no
     * permission or no playback.
     */
    void onToggleMic(CompoundButton buttonView, boolean isChecked) {
            Log.e(TAG, "onToggleMic: ");
            mMicOpened = isChecked;
            startIntercome(isChecked);
    }


    /**
     * Keeps both mic switches in step with the flag.
     */
    private void setMicOpened(boolean isChecked) {
            mMicOpened = isChecked;
            mMicButton.setChecked(isChecked, false);
            mLandMicButton.setChecked(isChecked, false);
    }

    private void setVoiceOpened(boolean isChecked) {
            mVoiceOpened = isChecked;
            mVoiceButton.setChecked(isChecked, false);
            mLandVoiceButton.setChecked(isChecked, false);
    }

    /**
     * Opening the scene panel also slides the landscape menus away, so the two never overlap.
     */
    void onScreenSettingClicked() {
            Log.e(TAG, "onScreenSettingClicked: ");
            boolean shown = mScreenSettingOptionContainer.getVisibility() == View.VISIBLE;
            animateScreenSettingPanel(!shown);
            if (!shown) {
                animateLandSlideMenu(false);
            }
    }

    /**
     * The panel slides sideways by its own measured width. It becomes visible when a show
     * animation starts and is hidden only when a hide animation ends, so it stays on screen during
     * both animations.
     */
    private void animateScreenSettingPanel(final boolean show) {
            mScreenSettingOptionContainer.animate()
                    .translationX(show ? 0 : mScreenSettingOptionContainer.getMeasuredWidth())
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!show) {
                                mScreenSettingOptionContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (show) {
                                mScreenSettingOptionContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .start();
    }

    /**
     * While playing, a tap toggles the overlay and restarts the hide countdown. While stopped and
     * not loading, a tap shows the play button and cancels auto-hide. A tap always closes the
     * scene panel, and in landscape it also toggles the slide menus.
     */
    void onVideoContainerClicked() {
            Log.e(TAG, "onVideoContainerClicked: ");
            if (mIsPlay) {
                if (mPlayStateFlipper.isShowPlayView()) {
                    mPlayStateFlipper.hide();
                } else {
                    mPlayStateFlipper.showPauseView();
                    autoHide(true);
                }
            } else {
                if (!mIsLoading) {
                    autoHide(false);
                    mPlayStateFlipper.showPlayView();
                }
            }
            animateScreenSettingPanel(false);
            // Portrait always passes false here, so the landscape menus are kept slid back.
            animateLandSlideMenu(isLand() && !mLandSlideMenuShown);
    }


    void share(View view) {
        startActivity(new Intent(this, NearSharedActivity.class).putExtra("CIDINFO",
                DevicePropsManager.getInstance().getCidDataByCid(cid)));
    }

    /**
     * Reads the current configuration and does not track the requested orientation.
     */
    private boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Showing moves the top container down by its measured height and the bottom container up by
     * its measured height. The battery label moves with the top container and the record timer
     * with the bottom one. Hiding returns all four to zero. The duration is 200 ms.
     */
    private void animateLandSlideMenu(final boolean show) {
            mLandSlideMenuShown = show;
            mLandTopMenuContainer
                    .animate()
                    .translationY(show ? mLandTopMenuContainer.getMeasuredHeight() : 0)
                    .setDuration(200)
                    .start();
            mLandBottomMenuContainer
                    .animate()
                    .translationY(show ? -mLandBottomMenuContainer.getMeasuredHeight() : 0)
                    .setDuration(200)
                    .start();

            tvElectric
                    .animate()
                    .translationY(show ? mLandTopMenuContainer.getMeasuredHeight() : 0)
                    .setDuration(200)
                    .start();
            recordTimeView
                    .animate()
                    .translationY(show ? -mLandBottomMenuContainer.getMeasuredHeight() : 0)
                    .setDuration(200)
                    .start();
    }

    /**
     * Goes through onOrientationChanged, so going to landscape is ignored until video is playing.
     */
    void onFullScreenClicked() {
            Log.e(TAG, "onFullScreenClicked: ");
            onOrientationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    void onSafeProtectClicked() {
            Log.e(TAG, "onSafeProtectClicked: ");
            Intent intent = new Intent(TOCOPlayerVideoActivity.this, TOCOSafeSettingActivity.class);
            startActivity(intent.putExtra("did", did).putExtra("cid", cid));
    }

    /**
     * Runs callback at once if the config is loaded. Otherwise it loads the config on a pool
     * thread and runs callback on the UI thread after storing the result.
     */
    private void ensureDeviceInfo(Runnable callback, Runnable failed) {
            if (mTocoConfig == null) {
                ThreadPoolUtils.execute(() -> {
                    playerHelper.loadAllConfig(tocoConfig -> runOnUiThread(() -> {
                        mTocoConfig = tocoConfig;
                        callback.run();
                    }), null);
                });
            } else if (callback != null) {
                callback.run();
            }
    }

    void onHistoryVideoClicked() {
            Log.e(TAG, "onHistoryVideoClicked: ");
            ensureDeviceInfo(() -> {
                // An sd_stat value other than 0, 1 or 2 does nothing.
                if (mTocoConfig.sd_stat == 2) { //err
                    ToastUtil.showToast(TOCOPlayerVideoActivity.this, TOCOPlayerVideoActivity.this.getString(R.string.SD_ERR_1));
                } else if (mTocoConfig.sd_stat == 1) {//uninit
                    showFormatSdCardDialog();
                } else if (mTocoConfig.sd_stat == 0) {//normal
                    Intent intent = new Intent(TOCOPlayerVideoActivity.this, TOCOHistoryVideoActivity.class);
                    startActivity(intent.putExtra("cid", cid));
                }
            }, null);
    }

    /**
     * Confirming sends the format command with the value "0" on a pool thread. The progress dialog
     * closes once that call returns, and its result is not checked.
     */
    private void showFormatSdCardDialog() {
            NotifyDialog notifyDialog = new NotifyDialog(this);
            notifyDialog.setButtonText(R.string.SD_INIT, R.string.CANCEL); //初始化sd卡
            notifyDialog.show(getString(R.string.SD_INFO_1), view -> {//format SDCard
                notifyDialog.dismiss();
                progressDialogUtil.showDialog(R.string.SD_INFO_2);
                ThreadPoolUtils.execute(() -> {
                    TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), "0", TOCOPlayer.DEVICETYPE.DeviceType_sd_format.ordinal());//执行sd卡初始化
                    runOnUiThread(() -> progressDialogUtil.dismissDialog());
                });
            }, view -> {//cancel
                notifyDialog.dismiss();
            });
    }

    @Override
    public void onCheckedChanged(RadioGroupExt group, int checkedId) {
            // An id that matches none of the cases leaves the previous scene value. The panel then
            // closes and the scene is sent to the device on a pool thread.
            switch (checkedId) {
                case R.id.screen_setting_default:
                    mCameraScene = SCENE_NONE;
                    break;
                case R.id.screen_setting_infrared:
                    mCameraScene = SCENE_INFRARED;
                    break;
                case R.id.screen_setting_quick_movement:
                    mCameraScene = SCENE_QUICK_MOVEMENT;
                    break;
                case R.id.screen_setting_strong_light:
                    mCameraScene = SCENE_STRONG_LIGHT_INHIBITION;
                    break;
                case R.id.screen_setting_wide_dynamic:
                    mCameraScene = 6;
                    break;
            }
            animateScreenSettingPanel(false);
            ThreadPoolUtils.execute(() -> setDeviceScene(mCameraScene));
    }

    // 同步场景设置
    private void setDeviceScene(final int scene) {
            // The scene goes to the device as a decimal string, and the result is only logged.
            int ret = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), String.valueOf(scene), TOCOPlayer.DEVICETYPE.DeviceType_scene.ordinal());
            Log.e(TAG, "setDeviceScene,result:" + ret);
    }

    /**
     * Does nothing until a config is loaded.
     */
    private void initViewWithConfig() {
            if (mTocoConfig != null) {
                mCameraScene = mTocoConfig.scene;
                mScreenSettingRadioGroup.checkExt(getSceneCheckId());
            }
    }

    /**
     * Scenes with no match here show the default button.
     */
    private int getSceneCheckId() {
            // The reverse of the mapping in onCheckedChanged; for example, scene 5 selects the
            // quick-movement button.
            if (mCameraScene == SCENE_NONE) {
                return R.id.screen_setting_default;
            } else if (mCameraScene == SCENE_INFRARED) {
                return R.id.screen_setting_infrared;
            } else if (mCameraScene == SCENE_QUICK_MOVEMENT) {
                return R.id.screen_setting_quick_movement;
            } else if (mCameraScene == SCENE_STRONG_LIGHT_INHIBITION) {
                return R.id.screen_setting_strong_light;
            } else if (mCameraScene == 6) {
                return R.id.screen_setting_wide_dynamic;
            }
            return R.id.screen_setting_default;
    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
            int what = notification.msgId();
            Log.e(TAG, "handleMsgpackNotification: " + notification.msgId());
            // Only notification 1019 is handled. Its payload is cast to MsgUnbindCidRsp after the
            // isSafe check, and the dialog appears only when its cid matches this device.
            if (what == 1019 && MsgpackNotificationHelper.isSafe(notification)
                    && ((MsgUnbindCidRsp) notification.getNotification()).cid.equals(cid)) {
                showDeviceUnbindDialog();
            }
    }

    private void showDeviceUnbindDialog() {
            NotifyDialog dlg = new NotifyDialog(this);
            dlg.hideNegButton();
            // The message depends on whether the device is shared with this account or owned.
            // Without device data, the owned-device message is used. Confirming passes MyVideos to
            // AppManager.finishAllOtherActivity.
            MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(cid);
            boolean isShare = false;
            if (cidDataByCid != null) {
                isShare = DeviceParamUtil.isShareDev(cidDataByCid.share_account, cidDataByCid.os);
            }
            String notify = getString(isShare ? R.string.DELETE_SHARE : R.string.DELETE_DEVICE);
            dlg.show(notify, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    AppManager.getAppManager().finishAllOtherActivity(MyVideos.class);
                }
            }, null);
    }

    /**
     * Reads up to 64 bytes from the player and trims them, which also removes trailing NUL bytes
     * before the JSON parse. The "status" field selects one of these displays: low (warning dialog
     * plus percent), charging or charged, wired (USB), normal (percent), or unknown (label
     * hidden). A parse error leaves the label unchanged, and the poll keeps running.
     */
    private void getBattery() {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] tocoBattery = new byte[64];
                    TOCOPlayer.TOCO_GetConfig(playerHelper.getPlayer(), TOCOPlayer.DEVICETYPE.DeviceType_low_battery, tocoBattery);
                    String batteryjson = new String(tocoBattery).trim();
                    Log.d(TAG, "run: batteryjson : " + batteryjson);
                    try {
                        JSONObject batteryObj = new JSONObject(batteryjson);
                        int status = batteryObj.getInt("status");//电池状态
                        int percent = batteryObj.getInt("percent");
                        if (status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_LOW.ordinal()) {
                            playerHandlder.sendEmptyMessage(LOWER_BATTERY_WARN);
                            Message obtainMessage = playerHandlder.obtainMessage();
                            obtainMessage.what = UPDATE_BATTERY;
                            obtainMessage.arg1 = percent;
                            obtainMessage.sendToTarget();
                        } else if (status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_CHARGING.ordinal() || status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_CHARGED.ordinal()) {
                            Message obtainMessage = playerHandlder.obtainMessage();
                            obtainMessage.what = CHARGING_POWER_MODE;
                            obtainMessage.arg1 = percent;
                            obtainMessage.sendToTarget();
                        } else if (status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_WIRE.ordinal()) {
                            playerHandlder.sendEmptyMessage(USB_POWER_MODE);
                        } else if (status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_NORMAL.ordinal()) {
                            Message obtainMessage = playerHandlder.obtainMessage();
                            obtainMessage.what = UPDATE_BATTERY;
                            obtainMessage.arg1 = percent;
                            obtainMessage.sendToTarget();
                        } else {
                            playerHandlder.sendEmptyMessage(UNKNOW_MODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    private void setDefaultLayout() {

    }
}
