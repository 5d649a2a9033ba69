/*
 * Live-view screen for one camera device: it looks up the device record from the "CIDINFO" intent
 * extra, builds a feature menu and a flat or panoramic video view that depend on the model code,
 * and starts and stops playback through PlayUtils. Playback events reach handleMsg through
 * CallbackManager. A resolution notice starts rendering. Frame-rate reports and disconnects either
 * switch to stream mode 1 or schedule a reconnect through WeakHandler, and msgpack messages update
 * the shared dev record. The flags isPlaying, isLoading, horizontal, hideCtrlState, STOPTAG and
 * mRockerControllerEnabled are read and written by many methods, so orientation switches, control
 * hiding and rocker panels must keep them consistent. Observers are added in onStart and removed
 * in onStop, while receivers, the rocker presenter and the video factory are released in
 * onDestroy.
 */
package com.talririo.smartcall.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talririo.ad.ADState;
import com.talririo.ad.AdTool;
import com.talririo.jiafeigou.R;
import com.talririo.panorama.CameraParam;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.RobotSyncCallBack;
import com.talririo.smartcall.activity.facemanager.FaceManagerActivity;
import com.talririo.smartcall.activity.main.WebPlayerActivity;
import com.talririo.smartcall.activity.upgrade.DeviceUpgradeManager;
import com.talririo.smartcall.activity.upgrade.FirmwareUpgradeActivity;
import com.talririo.smartcall.activity.video.addDevice.UpgradeDogActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.activity.video.setting.PerspectiveActivity;
import com.talririo.smartcall.activity.video.setting.PerspectiveSettingDialog;
import com.talririo.smartcall.activity.video.setting.SafeProtectActivity;
import com.talririo.smartcall.activity.video.setting.SetDevLanActivity;
import com.talririo.smartcall.activity.video.setting.SetDevVolumeActivity;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.engine.CallbackManager;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgAudioControl;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgCidSdcardFormat;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.MsgPush;
import com.talririo.smartcall.entity.msg.MsgSyncCidOffline;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;
import com.talririo.smartcall.entity.msg.MsgSyncLogout;
import com.talririo.smartcall.entity.msg.MsgSyncSdcard;
import com.talririo.smartcall.entity.msg.RegisterFacePush;
import com.talririo.smartcall.entity.msg.req.MsgDevGYROCfgReq;
import com.talririo.smartcall.entity.msg.rsp.Details;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSdcardFormatRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspRound;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspTly;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgSet;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.oss.OssJumper;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.receiver.HeadsetPlugObserver;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.AuthDialog;
import com.talririo.smartcall.utils.BitmapUtil;
import com.talririo.smartcall.utils.CIDCheck;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.OrientationListener;
import com.talririo.smartcall.utils.OrientationUtil;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PlayUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.talririo.smartcall.widget.RockerControllerView;
import com.talririo.smartcall.widget.SwitchButton;
import com.talririo.smartcall.widget.Switcher;
import com.talririo.smartcall.widget.VideoContainer;
import com.talririo.smartcall.widget.VideoViewFactory;
import com.talririo.smartcall.widget.view.AdLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lordario.SLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Activity that also serves as the listener for video container controls, headset plug events,
 * orientation, play state, robot sync data, UDP mount-mode changes, rocker gestures and rocker
 * command feedback, and menu clicks, so most device events land directly on methods of this class.
 */
public class PlayerVideoActivity extends RootActivity implements VideoContainer
        .PlayCtrlLinstener, HeadsetPlugObserver.OnHeadsetPlugListener, OrientationListener
        , PlayStateListener, RobotSyncCallBack, ClientUDP.IMountModeListener, RockerControllerView
        .OnEdgeChangeCallback, RockerController.RockerCommandFeedbackCallback, View.OnClickListener {
    /**
     * Also used as the suffix of the render key (cid + TAG), so startRender in handleMsg and
     * stopRender in onDestroy must build the same string.
     */
    private static final String TAG = "PlayerVideoActivity";
    /**
     * A message code (value 100) for WeakHandler, not a duration; the actual auto-hide delay is
     * the 3000 ms passed to sendEmptyMessageDelayed wherever this code is posted.
     */
    private static final int HIDE_CTRL_VIEW_DELAY = 100;
    /**
     * HANDLE_PIC carries the cover Bitmap in msg.obj; HANDLE_SAVE_PIC, HANDLE_SPEARK and
     * HANDLE_RE_PLAY carry no payload and are dispatched by WeakHandler.handleMessage.
     */
    private static final int HANDLE_PIC = 101;
    private static final int HANDLE_SAVE_PIC = 102;
    private static final int HANDLE_SPEARK = 103;
    private static final int HANDLE_RE_PLAY = 105;
    /**
     * Request code for DeviceSettingActivity; onActivityResult reads its "handler" extra to rename
     * the title or close this screen.
     */
    private static final int TO_SET_DEVICE = 1;
    private static final int TO_SET_PERSPECTIVE = 2;
    /**
     * Request code that onRequestPermissionsResult matches before opening the mic with the state
     * stored in wantOpenMic.
     */
    private static final int REQUEST_AUDIORECORDPERMISSIONGRANT_MIC = 0;
    private static final String[] PERMISSION_AUDIORECORDPERMISSIONGRANT_MIC = {"android.permission.RECORD_AUDIO"};
    /**
     * Upper pinch-zoom bound; a computed scale must be strictly below it to be applied, so a pinch
     * that would reach 8.0 leaves the current scale unchanged.
     */
    public static final float SCALE_MAX = 8.0f;
    private static final float SCALE_MIN = 1.0f;

    RelativeLayout root;
    ImageView rightSettings;
    VideoContainer container;
    RelativeLayout titleBar;
    SwitchButton tbVoice;
    SwitchButton htbVoice;
    SwitchButton tbMic;
    SwitchButton htbMic;
    ImageView fullscreen;
    ImageView zoomScreen;
    ImageView saveSnapShot;
    ImageView hsaveSnapShot;
    ImageView mLandRockerMenu;
    ViewSwitcher mQuickMenuSwitcher;
    RelativeLayout mHorizontalRockerPanel;
    ImageView icoRedDot;
    private Context ctx;

    /**
     * True means the overlay controls are hidden; taps toggle it, WeakHandler forces it back to
     * true after the delay, and an open landscape rocker panel keeps it true.
     */
    boolean hideCtrlState = true;
    /**
     * Counts consecutive RTCP reports whose frame count is 0; it resets on any nonzero report and
     * when it reaches 10 and triggers a fallback.
     */
    private int recvZeroFrameRate = 0;
    /**
     * Play state marker: 0 after onPlayerStateChange(true), 1 after onPlayerStateChange(false), 2
     * after setExceptionStyle; setVerticalStyle resets the play controls only for 1.
     */
    private int STOPTAG = 0;
    private boolean horizontal = false;
    private boolean isPlaying = false;
    private boolean showUseCase = false;
    /**
     * Set when playback is started and cleared by the first RTCP report with a nonzero frame count
     * or by setStopStyle; while set, orientation changes keep the loading control view shown.
     */
    private boolean isLoading = false;
    private int width;
    private int height;
    private MsgCidData dev;
    /**
     * Last round-config JSON applied by setDetails, so an identical string arriving again is
     * skipped instead of reconfiguring the panoramic view.
     */
    private String devConfig;
    private WeakHandler handler;
    /**
     * Stream size parsed by initResolution from the stored resolution; both stay 0 until one is
     * known, and setReslution does nothing in that case.
     */
    private int devWidth;
    private int devHeight;
    private boolean mHasHDSd;
    private String callType;
    private boolean isPanoramic;
    private VideoViewFactory factory;
    private TextureView videoView;
    /**
     * Read by the HANDLE_SPEARK branch of WeakHandler to decide between earpiece routing and
     * speakerphone.
     */
    private boolean isConnectHeadsetPlug = false; // 是否连接了耳机
    private AudioManager audioManager;
    private HeadsetPlugObserver headsetPlugReceiver;
    private IncomingPhoneReceiver incomingReceiver;
    /**
     * Mount mode read from preferences; 1 selects the WALL mount mode and any other value selects
     * TOP.
     */
    private int perspective;
    LinearLayout mCameraZoomContainer;
    LinearLayout mLandCameraZoomContainer;
    private View safeProtectLayout;
    TextView historyVideo;
    TextView shareTv;
    TextView ossTv;
    TextView mRockerMenu;
    private ImageView cloudIcon;
    /**
     * Starts false and is set only by the asynchronous getCloudStatus callback, so playHistory and
     * safe see false until that reply arrives.
     */
    private boolean isCloudOpen = false;
    TextView ringImg;
    TextView volumeMenu;
    View faceViewLayout;
    ImageView mLandLess, mLandPlus;
    ImageView mLess, mPlus;
    TextView faceMenu;
    ImageView faceMenuDot;
    TextView kaoqinMenu;
    TextView accessMenu;
    TextView safeMenu;
    ImageView safeMenuDot;
    private LinearLayout quickMenuLayout;
    TextView languageMenu;

    /**
     * Reacts to the local broadcast "send_action" whose "PhoneReceiver" extra equals
     * "CALL_STATE_RINGING", moving audio to call mode and off the speakerphone so the live stream
     * does not play loudly over an incoming call.
     */
    private class IncomingPhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String msg = intent.getStringExtra("PhoneReceiver");
            if (msg != null && TextUtils.equals(msg, "CALL_STATE_RINGING")) { // 接到电话，来电状态
                audioManager.setMode(AudioManager.MODE_IN_CALL); // 改变通话状态AudioManager.MODE_IN_CALL
                if (audioManager.isWiredHeadsetOn()) { // 是否插上有线耳机
                    isConnectHeadsetPlug = true;
                }
                if (audioManager.isSpeakerphoneOn()) { // 切换到听筒模式
                    audioManager.setSpeakerphoneOn(false);
                    // getStreamVolume returns the current voice-call volume, not the maximum, so
                    // the next line re-applies the existing level after the route change.
                    int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                }
            }
        }
    }

    /**
     * Sends rocker direction, end and zoom commands for this device; built from dev.cid and dev.os
     * in onCreate and released in onDestroy.
     */
    private RockerController mRockerPresenter;

    /**
     * Registers on true and unregisters on false; the two halves must be paired across onCreate
     * and onDestroy.
     */
    private void registerOrUnRegisterReceiver(boolean isRegister) {
        if (isRegister) {
            incomingReceiver = new IncomingPhoneReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("send_action");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(incomingReceiver, intentFilter);
            headsetPlugReceiver = new HeadsetPlugObserver(this);
            headsetPlugReceiver.setHeadsetPlugListener(this);
            headsetPlugReceiver.startListen();

        } else {
            // Null checks cover the case where onCreate finished early (empty cid or unknown
            // device) before anything was registered, while onDestroy still calls this with false.
            if (incomingReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(incomingReceiver);
            }
            if (headsetPlugReceiver != null) {
                headsetPlugReceiver.stopListen();
            }
        }
    }

    /**
     * Finds the views, resolves the device and builds the screen. If the cid extra is empty or the
     * device is unknown, the activity finishes and onDestroy still runs, so any teardown there
     * must tolerate the missing setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 改变为听筒模式

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ctx = this;
        root = (RelativeLayout) findViewById(R.id.root);
        rightSettings = (ImageView) findViewById(R.id.right_ico);
        container = (VideoContainer) findViewById(com.qmuiteam.qmui.R.id.container);
        titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        tbVoice = (SwitchButton) findViewById(R.id.tb_voice);
        htbVoice = (SwitchButton) findViewById(R.id.tb_horizontal_voice);
        tbMic = (SwitchButton) findViewById(R.id.tb_mic);
        htbMic = (SwitchButton) findViewById(R.id.tb_horizontal_mic);
        fullscreen = (ImageView) findViewById(R.id.fullscreen);
        zoomScreen = (ImageView) findViewById(R.id.iv_zoom);
        saveSnapShot = (ImageView) findViewById(R.id.screenshot);
        hsaveSnapShot = (ImageView) findViewById(R.id.ico_land_shot);
        mLandRockerMenu = (ImageView) findViewById(R.id.ico_land_remote_rocker);
        mQuickMenuSwitcher = (ViewSwitcher) findViewById(R.id.quick_menu_switcher);
        mHorizontalRockerPanel = (RelativeLayout) findViewById(R.id.horizontal_rocker_panel);
        icoRedDot = (ImageView) findViewById(R.id.ico_remind);
        // The rocker views and ivRingHorizontal are looked up here, before initMenuView, because
        // initMenuView sets their edge callbacks and visibility.
        mLandRockerController = (RockerControllerView) findViewById(R.id.rocker_controller_land);
        mRockerController = (RockerControllerView) findViewById(R.id.rocker_controller);
        mRockerCover = findViewById(R.id.rocker_cover);
        ivRingHorizontal = (ImageView) findViewById(R.id.iv_ring_horizontal);
        mCameraZoomContainer = (LinearLayout) findViewById(R.id.camera_zoom_container);
        mLandCameraZoomContainer = (LinearLayout) findViewById(R.id.land_zoom_container);
        mLess = (ImageView) findViewById(R.id.less);
        mPlus = (ImageView) findViewById(R.id.plus);
        mLandLess = (ImageView) findViewById(R.id.land_less);
        mLandPlus = (ImageView) findViewById(R.id.land_plus);
        findViewById(R.id.right_ico).setOnClickListener(view -> toSettings());
        findViewById(R.id.ico_land_set).setOnClickListener(view -> toSettings());
        findViewById(R.id.screenshot).setOnClickListener(this::screenshot);
        findViewById(R.id.ico_land_shot).setOnClickListener(this::screenshot);
        findViewById(R.id.fullscreen).setOnClickListener(this::onFullscreen);
        findViewById(R.id.iv_zoom).setOnClickListener(this::onZoomScreen);
        findViewById(R.id.ico_land_shot).setOnClickListener(this::screenshot);
        findViewById(R.id.ico_land_back).setOnClickListener(this::onBack);
        findViewById(R.id.ico_back).setOnClickListener(this::onBack);
        findViewById(R.id.rocker_panel_close).setOnClickListener(view -> onCloseRockerPanelClicked());
        findViewById(R.id.ico_land_remote_rocker).setOnClickListener(view -> showLandRockerControllerView());
        findViewById(R.id.horizontal_rocker_panel_close).setOnClickListener(view -> onLandCloseRockerPanelClicked());
        findViewById(R.id.plus).setOnClickListener(view -> cameraPlus());
        findViewById(R.id.land_plus).setOnClickListener(view -> cameraPlus());
        findViewById(R.id.less).setOnClickListener(view -> cameraLess());
        findViewById(R.id.land_less).setOnClickListener(view -> cameraLess());
        // Portrait and landscape switches share one handler each; the handlers mirror the state
        // onto both so the two layouts stay in step.
        tbMic.setOnCheckedChangeListener(this::changeMic);
        htbMic.setOnCheckedChangeListener(this::changeMic);
        tbVoice.setOnCheckedChangeListener(this::changeVoice);
        htbVoice.setOnCheckedChangeListener(this::changeVoice);
        // The device id extra; "calltype" equal to "doorbell" makes onStart start playback
        // automatically.
        String cid = getIntent().getStringExtra("CIDINFO");
        callType = getIntent().getStringExtra("calltype"); // 区分门铃入口跳转过来的
        if (TextUtils.isEmpty(cid)) {
            SLog.e(TAG + ":empty cid will finish page");
            finish();
            return;
        }
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (dev == null) {
            dev = new MsgCidData();
            finish();
            return;
        }
        // initMenuView must run before initPlayView: setPlayCtrlBtnStyle, called from
        // initPlayView, disables mRockerMenu, which is created only in the menu builder.
        initMenuView();
        initPlayView();
        // Play-state changes are routed back to this activity's own onPlayerStateChange through
        // this field.
        playStateListener = this;
        container.setOnPlayerListener(this);
        container.setDev(dev);
        // The handler is created after initPlayView; the code there that uses it runs only later,
        // from cover taps.
        handler = new WeakHandler(this);
        registerOrUnRegisterReceiver(true);
        mRockerPresenter = new RockerController(dev.cid, dev.os);
        mRockerPresenter.setCommandFeedbackCallback(this);
        getCloudStatus();
    }

    /**
     * Shows the settings red dot when a firmware update is both allowed for this model and sharing
     * state and reported by DeviceUpgradeManager, or when the first-time infrared flag is set and
     * the model has the INFRARED_SWITCH property.
     */
    private void updateRedDot() {
        boolean shareFirmware = DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account);
        shareFirmware = shareFirmware && DeviceUpgradeManager.getInstance().hasNewFirmware(dev.cid);
        boolean isInfo = PreferenceUtil.getFirstInfrared(ctx) && PropertiesLoader.getInstance().hasProperty(dev.os, "INFRARED_SWITCH");
        if (shareFirmware || isInfo) {
            icoRedDot.setVisibility(View.VISIBLE);
        } else {
            icoRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the feature menu: each entry is created and added to horizontalLayout only when
     * DeviceParamUtil reports the feature for dev.os. The entries are then laid out in rows of a
     * LinearLayout, and the settings icon, red dot, title, rocker and ring views are configured.
     */
    private void initMenuView() {
        List<View> horizontalLayout = new ArrayList<>();
        quickMenuLayout = (LinearLayout) findViewById(R.id.quick_menu_layout);
        LinearLayout root = (LinearLayout) findViewById(R.id.menu_layout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tracks the number of menu entries and picks one row or three; it is adjusted separately
        // from the list, so the row choice follows count while placement iterates the list itself.
        int count = 0;
        ringImg = createItemView(R.layout.menu_item_layout, R.drawable.ring, R.string.POWER_DOORBELL_RING);// 门铃
        historyVideo = createItemView(R.layout.menu_item_layout, R.drawable.btn_historyvideo_selector, R.string.SD_video);//历史回看
        shareTv = createItemView(R.layout.menu_item_layout, R.drawable.btn_sharevideo_selector, R.string.SHARE);//分享

        languageMenu = createItemView(R.layout.menu_item_layout, R.drawable.btn_language_set_selector, R.string.greenpass_lanswitching);
        safeProtectLayout = LayoutInflater.from(this).inflate(R.layout.menu_item_view_layout, null, false);
        safeMenu = (TextView) (safeProtectLayout.findViewById(R.id.menu_text));
        safeMenu.setText(getString(R.string.SECURE));
        safeMenu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_safepro_selector, 0, 0);
        safeMenuDot = (ImageView) safeProtectLayout.findViewById(R.id.menu_dot);// 移动侦测小圆点
        if (DeviceParamUtil.hasKaoqinControl(dev.os)) {
            kaoqinMenu = createItemView(R.layout.menu_item_layout, R.drawable.btn_attendence_manage_selector, R.string.attendance_manage);
            kaoqinMenu.setOnClickListener(this);
            horizontalLayout.add(kaoqinMenu);
            count++;
        }
        if (DeviceParamUtil.hasAccessControl(dev.os)) {
            accessMenu = createItemView(R.layout.menu_item_layout, R.drawable.btn_access_manage_selector, R.string.access_control_manage);
            accessMenu.setOnClickListener(this);
            horizontalLayout.add(accessMenu);
            count++;
        }
        if (DeviceParamUtil.hasFaceControl(dev.os)) {
            faceViewLayout = LayoutInflater.from(this).inflate(R.layout.menu_item_view_layout, null, false);
            faceMenu = (TextView) (faceViewLayout.findViewById(R.id.menu_text));
            faceMenu.setText(getString(R.string.face_manage));
            faceMenu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_face_manage_selector, 0, 0);
            faceMenuDot = (ImageView) faceViewLayout.findViewById(R.id.menu_dot);// 人脸识别小圆点
            faceViewLayout.setOnClickListener(this);
            faceMenu.setOnClickListener(this);
            horizontalLayout.add(faceViewLayout);
            count++;
        }
        if (DeviceParamUtil.hasCloudStorage(dev.os) && DeviceParamUtil.overMinCloudStorageVersion(dev.os, dev.version)) {
            ossTv = createItemView(R.layout.menu_item_layout, R.drawable.btn_add_oss_selector, R.string.Cloud_storage);//云存储
            ossTv.setOnClickListener(this);
            horizontalLayout.add(ossTv);
            count++;
        }
        boolean canShowRocker = DeviceParamUtil.hasRemoteControl(dev.os, dev.share_account);
        if (canShowRocker) {
            mRockerMenu = createItemView(R.layout.menu_item_layout, R.drawable.btn_rocker_menu_selector, R.string.REMOTE_CONTROL);
            mRockerMenu.setOnClickListener(this);
            horizontalLayout.add(mRockerMenu);
            count++;
        }
        // For these four model codes the history entry is never added; every other model gets it.
        if (dev.os == 148 || dev.os == 166 || dev.os == 347 || dev.os == 361) {
        } else {
            historyVideo.setOnClickListener(this);
            horizontalLayout.add(historyVideo);
            count++;
        }

        // Shared devices drop the history entry and get neither share nor safe-protect; owners get
        // both unless the model code is 361.
        if (DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            count--;
            if (historyVideo != null && horizontalLayout.contains(historyVideo)) {
                horizontalLayout.remove(historyVideo);
            }
        } else {
            if (dev.os != 361) {
                shareTv.setOnClickListener(this);
                horizontalLayout.add(shareTv);
                count++;

                horizontalLayout.add(safeProtectLayout);
                count++;
                safeProtectLayout.setOnClickListener(this);
            }
        }

        // Model code 347 removes the share entry that the owner branch may have added.
        if (dev.os == 347) {
            count--;
            if (shareTv != null && horizontalLayout.contains(shareTv)) {
                horizontalLayout.remove(shareTv);
            }
        }

        if (DeviceParamUtil.hasDevLanguageControl(dev.os)) {
            languageMenu.setOnClickListener(this);
            horizontalLayout.add(languageMenu);
            count++;
        }
        if (DeviceParamUtil.hasVolumeControl(dev.os)) {
            volumeMenu = createItemView(R.layout.menu_item_layout, R.drawable.btn_volume_set_selector, R.string.greenpass_audiosetting);
            volumeMenu.setOnClickListener(this);
            horizontalLayout.add(volumeMenu);
            count++;
        }

        //菜单按行排列，每行先放四个
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = 10;
        layoutParams1.rightMargin = 10;
        layoutParams1.bottomMargin = 10;
        layoutParams1.topMargin = 10;
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.weight = 1;
        // Loads the page ad into adLayout; the callback hides the layout once the ad reports
        // Dismiss and returns null because the loader expects a value back.
        adLayout = (AdLayout) findViewById(R.id.ad_layout);
        SLog.e("添加广告布局");
        AdTool.Companion.getGet().loadPageAd("player_live", adLayout, (state, view) -> {
            if (state == ADState.Dismiss) {
                adLayout.setVisibility(View.GONE);
            }
            return null;
        });
        // Up to four entries go into one centered row; more than four use three rows.
        if (count <= 4) {
            LinearLayout linearLayout1 = new LinearLayout(PlayerVideoActivity.this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

            for (View view2 : horizontalLayout) {
                linearLayout1.addView(view2, layoutParams1);
            }
            root.addView(linearLayout1, layoutParams);
        } else if (count > 4) {
            LinearLayout linearLayout1 = new LinearLayout(PlayerVideoActivity.this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout linearLayout2 = new LinearLayout(PlayerVideoActivity.this);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout linearLayout3 = new LinearLayout(PlayerVideoActivity.this);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
            // Indices 0–3 fill row one, 4–8 (five entries) fill row two and 9 onward fill row
            // three, so 7 entries give rows of 4 and 3 plus an empty third row that is still
            // added.
            for (int i = 0; i < horizontalLayout.size(); i++) {
                if ((i < 4)) {
                    linearLayout1.addView(horizontalLayout.get(i), layoutParams1);
                } else if ((i >= 4 && i <= 8)) {
                    linearLayout2.addView(horizontalLayout.get(i), layoutParams1);
                } else if (i > 8) {
                    linearLayout3.addView(horizontalLayout.get(i), layoutParams1);
                }
            }
            root.addView(linearLayout1, layoutParams);
            root.addView(linearLayout2, layoutParams);
            root.addView(linearLayout3, layoutParams);

        }
        // Shared devices hide the landscape settings icon; owners get the settings icon, red dot,
        // history enablement from online state, the one-time perspective dialog and, when
        // conditions match, the daily upgrade prompt.
        if (DeviceParamUtil.isShareDev(dev.share_account, dev.os)) {
            findViewById(R.id.ico_land_set).setVisibility(View.GONE);
        } else {
            rightSettings.setVisibility(View.VISIBLE);
            rightSettings.setImageResource(R.drawable.btn_online_set_selector);
            updateRedDot();
            historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
            showPerspectiveDialog();
            if (DeviceParamUtil.isDevOnLine(dev.net) && CIDCheck.isUcos(dev.cid) && !TextUtils.isEmpty(dev.version) && Utils.isNoSurrortVersion("2.4.6.35", dev.version)) {
                showUpgradeDialog();
            }
        }
        MyImageLoader.loadTitlebarImage(this, (ImageView) findViewById(R.id.title_background));// 底图
        String devTitle = dev == null ? "" : dev.getFinalAlias();
        ((TextView) findViewById(R.id.titleview)).setText(devTitle);
        ((TextView) findViewById(R.id.ico_land_title)).setText(devTitle);
        if (canShowRocker) {
            root.setVisibility(View.VISIBLE);
        }
        mLandRockerMenu.setVisibility(canShowRocker ? View.VISIBLE : View.GONE);
        mRockerController.setRockerEdgeCallback(this);
        mLandRockerController.setRockerEdgeCallback(this);
        mCameraZoomContainer.setVisibility(DeviceParamUtil.hasCameraZoom(dev
                .os, dev.share_account) ? View.VISIBLE : View.GONE);
        // Only the OEM value tested here combined with model code 52 shows the ring buttons; the
        // safe-protect entry is then brought to the front of its row.
        if ("nistulgrow".equals(OEMConf.getOEM()) && dev.os == 52) {
           if (ringImg != null) {ringImg.setVisibility(View.VISIBLE);}
            ivRingHorizontal.setVisibility(View.VISIBLE);
            // bringChildToFront moves the safe-protect item to the last child position of its row,
            // changing its place in the horizontal order.
            ViewGroup parentView = (ViewGroup) (safeProtectLayout.getParent());
            if (parentView instanceof LinearLayout) {
                parentView.bringChildToFront(safeProtectLayout);
            }
        } else {
            if (ringImg != null) {
                ringImg.setVisibility(View.GONE);
            }
            ivRingHorizontal.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a menu item layout whose root must be a TextView, with the icon drawn above the
     * text.
     */
    private TextView createItemView(int viewID, int drawableId, int textId) {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(viewID, null, false);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        textView.setText(getString(textId));
        return textView;
    }

    /**
     * Shows the upgrade prompt at most once per day of year for this cid, for example shown on day
     * 45, skipped again on day 45, shown on day 46; -1 means it was never shown.
     */
    private void showUpgradeDialog() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int showToday = PreferenceUtil.getShowUpgradeTipOnToday(this, dev.cid);
        if (showToday == -1 || showToday != today) {
            NotifyDialog mDialog = new NotifyDialog(this);
            // The day is stored before the dialog appears, so even a cancelled dialog counts as
            // today's showing.
            PreferenceUtil.setShowUpgradeTipOnToday(this, dev.cid, today);
            SLog.i("show upgrade dialog!");
            mDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
            mDialog.show(R.string.DEVICE_UPGRADE_POP, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    startActivity(new Intent(ctx, UpgradeDogActivity.class).putExtra("CIDINFO", dev));
                }
            }, null);
        }else {
            SLog.i("today is showed!");
        }
    }

    /**
     * Shows the perspective dialog once per install: the preference flag is cleared before showing
     * and only models with a perspective setting qualify.
     */
    private void showPerspectiveDialog() {
        if (PreferenceUtil.getShouldShowPerspectiveSetting(ctx) && DeviceParamUtil.isHasPerspective(dev.os)) {
            PreferenceUtil.setShouldShowPerspectiveSetting(ctx, false);
            PerspectiveSettingDialog dialog = new PerspectiveSettingDialog();
            dialog.setListener(new PerspectiveSettingDialog.Listener() {
                @Override
                public void gotoNext() {
                    startActivity(new Intent(ctx, PerspectiveActivity.class).putExtra("CIDINFO", dev.cid));
                }
            });
            dialog.show(getSupportFragmentManager(), "PerspectiveSettingDialog");
        }
    }

    /**
     * Asks the cloud storage service for this device's status; only a successful reply with
     * service_status 2 sets isCloudOpen. Exceptions thrown while starting the request are caught
     * so onCreate continues.
     */
    private void getCloudStatus() {
        try {
            Oss.getInstance().getOssStatus(dev.cid, (b, status, msg) -> {
                SLog.i("获取云存储的状态：" + b + " status: " + String.valueOf(status) + " msg:" + msg);
                if (b && status.service_status == 2){
                    isCloudOpen = true;
                } else {
                    isCloudOpen = false;
                    if (!b){
                        SLog.d("获取云存储状态失败 ，信息：" + msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When dev.err is nonzero it offers an SD format dialog, which formats only if the device is
     * online. HistoryVideoActivity is started whether or not that dialog was shown, and it
     * receives the device and the known stream size.
     */
    private void jumptoHistoryActivity() {
        if (dev.err != 0) {
            NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.SD_INIT, R.string.CANCEL);
            dialog.show(R.string.SD_INFO_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (DeviceParamUtil.isDevOnLine(dev.net)) {
                        formatSdCard();
                    } else {
                        ToastUtil.showFailToast(ctx, getString(R.string.RET_EUNONLINE_CID));
                    }
                }
            }, null);
        }
        startActivity(new Intent(ctx, HistoryVideoActivity.class)
                .putExtra("CIDINFO", dev)
                .putExtra("device_width", devWidth)
                .putExtra("device_height", devHeight));
    }

    /**
     * Prompt for a device with neither a card nor open cloud storage: "open" records an event and
     * goes to the cloud purchase page, while "later" only records an event.
     */
    private void showopenCloudNotify(){
        NotifyDialog notifyDialog1 = new NotifyDialog(this);
        notifyDialog1.setButtonText(R.string.OPEN_BUTTON, R.string.OPEN_LATER_BTN);
        notifyDialog1.show(getString(R.string.HISTORY_VIDEO_NO_FOUND_TF_CARD_TIPS_CLOUDSTROE_3_4_1), v -> {
            notifyDialog1.dismiss();
            MtaManager.trackCustomEvent(PlayerVideoActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Opened");
            goOpenCLoud();
        }, v -> {
            notifyDialog1.dismiss();
            MtaManager.trackCustomEvent(PlayerVideoActivity.this, "CloudStorage_Pop-ups", "Pop-ups_Not_Purchased_Cancel");
        });
        notifyDialog1.show();
    }

    /**
     * Creates the video view from the factory for this model and attaches it. For panoramic views
     * it applies the cached round config and mount mode and requests both gyro configs, whose
     * replies are handled in processMsg. It then restores the stored resolution, disables the play
     * controls and wires the quality switcher, cover, help and refresh actions.
     */
    private void initPlayView() {
        mHasHDSd = DeviceParamUtil.hasHD_SD(dev.os);
        factory = DeviceParamUtil.getPlayView(this, dev.os);
        // Any factory view type other than 0 is treated as panoramic, which changes touch
        // handling, layout sizing in setReslution and cover scaling.
        isPanoramic = factory.getViewType() != 0;
        videoView = factory.getView();
        if (isPanoramic) {
            setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
            updateDevMountMode();
            // Both requests go out together; each reply arrives as message 1117, and processMsg
            // re-reads the matching setting from preferences.
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "tly").toBytes());
            JniPlay.SendBytes(new MsgDevGYROCfgReq(dev.cid, "round").toBytes());
        }
        container.addVideoView(videoView);
        videoView.setDrawingCacheEnabled(true);
        addVideoListener();
        initResolution();
        setReslution();
        setPlayCtrlBtnStyle(false);
        // Only models with two stream modes get the switcher; choosing an index sends it through
        // sendStreamMode.
        if (mHasHDSd) {
            SLog.i(dev.cid + " 支持切换清晰度 ,当前清晰度为" + PreferenceUtil.getStreamMode(this, dev.cid));
            container.setSwitcherListener(new Switcher.SwitcherListener() {
                @Override
                public void switcher(View v, int index) {
                    sendStreamMode(index);
                }
            });
        }
        findViewById(R.id.mic_container).setVisibility(DeviceParamUtil.isSupportTalkBack(dev.os) ? View.VISIBLE : View.GONE);
        findViewById(R.id.voice_container).setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);
        htbMic.setVisibility(DeviceParamUtil.isSupportTalkBack(dev.os) ? View.VISIBLE : View.GONE);
        htbVoice.setVisibility(DeviceParamUtil.isSupportVoice(dev.os) ? View.VISIBLE : View.GONE);
        // Cover taps matter only in landscape: they toggle the landscape controls, but an enabled
        // rocker keeps them hidden, and the 3000 ms auto-hide is restarted.
        container.getCover().setOnClickListener(v -> {
            if (horizontal) {
                handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
                hideCtrlState = !hideCtrlState || mRockerControllerEnabled;
                container.hideLandCtrl(hideCtrlState);
                handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
            }
        });
        container.setHelpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrl(v.getContext())));
            }
        });
        container.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.refreshPlay();
            }
        });
    }

    /**
     * Applies a panoramic camera configuration from JSON; identical JSON is skipped, an empty
     * string falls back to the top preset, and parse errors are caught and logged.
     */
    private void setDetails(String json) {
        if (!isPanoramic) return;
        if (!TextUtils.isEmpty(json)) {
            try {
                // devConfig is updated before parsing, so malformed JSON is also remembered and
                // not retried until the string changes.
                if (json.equals(devConfig)) {
                    return;
                }
                devConfig = json;
                Details details = new Gson().fromJson(json, Details.class);
                // Model code 135 overrides the reported size with 2048×1536 before the camera
                // parameters are computed.
                if (dev.os == 135) {
                    details.videoHeight = 1536;
                    details.videoWidth = 2048;
                }
                if (null != details) {
                    CameraParam param = PlayUtils.getInstance().getCameraParam(details, dev.os);
                    SLog.i(dev.cid + " setConfigV360:" + details);
                    factory.configV360(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SLog.w("set defult CameraParam ....");
            factory.configV360(CameraParam.getTopPreset());
        }
    }

    /**
     * Pinch state: oldDist is the finger spacing when the second pointer went down and point_num
     * counts the fingers currently down.
     */
    private double oldDist = 0;
    private double moveDist = 0;
    private int point_num = 0;
    /**
     * Custom gesture handling for the flat video view: one finger pans the zoom pivot, two fingers
     * pinch-zoom, and a short tap with no movement toggles the controls. It always returns true so
     * the view keeps receiving the rest of the gesture.
     */
    public boolean onTouchEventReflect(MotionEvent e) {
        int eventCount = e.getPointerCount();
        // Returning true without a view still consumes the event, so no other handler receives it.
        if (videoView == null) return true;
        //多点触摸
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                point_num = 1;
                downX = e.getX();
                downY = e.getY();
                isCanMove = true;
                break;
            // Lifting one finger of several only lowers the count; a full ACTION_UP resets it to
            // 0.
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                break;
            case MotionEvent.ACTION_UP:
                point_num = 0;
                // A release counts as a drag only when the view is zoomed in and the finger moved
                // more than 1 px on either axis; at scale 1 any release is treated as a tap.
                if (videoView.getScaleX() > 1 && (Math.abs(
                        e.getX() - downX) > 1 || Math.abs(e.getY() - downY) > 1)) {
                    isMoving = true;
                } else {
                    isMoving = false;
                }
                // isCanMove becomes false during a pinch, so lifting the last finger after zooming
                // does not toggle the controls.
                if (eventCount == 1 && !isMoving && isCanMove) {
                    clickVideoView();
                }
                isCanMove = true;
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                // The pan offset is measured from the down point, not the previous move, so it is
                // re-added to the pivot on every move event.
                if (point_num == 1) {
                    float x = (float) (downX - e.getX());
                    float y = (float) (downY - e.getY());
                    if (isCanMove) {
                        setSelfPivot(x, y);
                    }
                } else if (point_num == 2) {// 两个手指缩放
                    moveDist = spacing(e);
                    double dis = moveDist - oldDist;
                    // oldDist is set only on ACTION_POINTER_DOWN, so each move adds the whole
                    // spacing change since then divided by the view width; for example width 1000
                    // and spacing 200→400 add 0.2, taking scale 1.0 to 1.2.
                    float newScale = (float) (videoView.getScaleX() + dis / videoView.getWidth());
                    // Values below 1.0 clamp to 1.0, while values of exactly 1.0 or of 8.0 and
                    // above leave the scale unchanged.
                    if (newScale > SCALE_MIN && newScale < SCALE_MAX) {
                        setScale(newScale);
                    } else if (newScale < SCALE_MIN) {
                        setScale(SCALE_MIN);
                    }
                    setSelfPivot((float) (downX - e.getX()), (float) (downY - e.getY()));
                    isCanMove = false;
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing is recorded before the count rises, so point_num reaches 2 only when a
                // second finger joins one already down.
                oldDist = spacing(e);
                point_num++;
                break;
        }
        return true;
    }

    /**
     * Shifts the scaling pivot by the drag offset and keeps it inside the view, for example a
     * 1000×600 view, pivot (900,100) and offset (+200,−150) give (1100,−50), clamped to (1000,0).
     */
    private void setSelfPivot(float x, float y) {
        x = videoView.getPivotX() + x;
        y = videoView.getPivotY() + y;
        if (x < 0 && y < 0) {
            x = y = 0;
        } else if (x > 0 && y < 0) {
            if (x > videoView.getWidth()) {
                x = videoView.getWidth();
            }
            y = 0;
        } else if (x < 0 && y > 0) {
            if (y > videoView.getHeight()) {
                y = videoView.getHeight();
            }
            x = 0;
        } else {
            if (x > videoView.getWidth()) {
                x = videoView.getWidth();
            }
            if (y > videoView.getHeight()) {
                y = videoView.getHeight();
            }
        }
        setPivot(x, y);
    }

    /**
     * Distance in pixels between the first two pointers; any other pointer count yields 0.
     */
    private double spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    /**
     * Public so other code can place the pivot directly; no clamping is done here, unlike
     * setSelfPivot.
     */
    public void setPivot(float x, float y) {
        videoView.setPivotX(x);
        videoView.setPivotY(y);
    }
    public void setScale(final float scale) {
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }
    /**
     * Down position of the current gesture and its drag flags; zeroed again after ACTION_UP.
     */
    private double downX = 0, downY = 0;
    private boolean isMoving = false, isCanMove = false;
    /**
     * 设置视频事件监听
     */
    private void addVideoListener() {
        // Snapshots with save true become a saved photo; with save false they become the paused
        // cover image and the cached preview. onSnapshot merges the bitmap through BitmapUtil
        // first, while onTakeSnapshot uses it as is.
        factory.setVideoEventListener(new VideoViewFactory.VideoEventListener() {
            @Override
            public void onSnapshot(Bitmap bmp, boolean save) {
                if (bmp == null) return;
                if (save) {
                    savePic(bmp);
                } else {
                    Bitmap bitmap = BitmapUtil.mergeBitmap(bmp);
                    // handleMessage is called directly rather than posted, so the cover is set at
                    // once on the thread that delivered the snapshot.
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bitmap));
                    saveBitmaptoCache(bitmap);
                }
            }
            // 单击videoview
            @Override
            public void onSingleTap(float x, float y) {
                clickVideoView();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
               return onTouchEventReflect(event);
            }
            @Override
            public void onTakeSnapshot(Bitmap bmp, boolean save) {
                if (bmp == null) return;
                if (save) {
                    savePic(bmp);
                } else {
                    handler.handleMessage(handler.obtainMessage(HANDLE_PIC, bmp));
                    saveBitmaptoCache(bmp);
                }
            }
        });
    }

    /**
     * Saves the frame as a PNG named by the local time down to the second, so two shots in the
     * same second share one path. It then triggers the shutter animation and tells the system
     * about the new file.
     */
    private void savePic(Bitmap bmp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String filepath = PathGetter.getJiaFeiGouPhotos() + sdf.format(new Date()) + ".png";
        BitmapUtil.saveBitmap2file(bmp, filepath);
        handler.sendEmptyMessage(HANDLE_SAVE_PIC);
        Utils.sendBroad2System(ctx, filepath);
    }

    /**
     * Posting to root defers the animation until the view hierarchy is ready to draw, and keeps it
     * on the UI thread whichever thread saved the file.
     */
    private void savePicAnimation() {
        root.post(new Runnable() {
            @Override
            public void run() {
                new ShotPhotoAnimation(ctx, root);
            }
        });
    }

    /**
     * Samples up to 100 random pixels and stops at the first nonzero one, so it reports black only
     * when every sampled pixel equals 0x0 (fully transparent black).
     */
    private boolean isBackBitmap(Bitmap bmp) {
        boolean black = true;
        Random random = new Random();
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        long st = now();
        int count = 0;
        do {
            int pixel = bmp.getPixel(random.nextInt(width), random.nextInt(height));
            black = pixel == 0x0;
            count++;
        } while (count < 100 && black);
        SLog.w("计算黑图用时： " + (now() - st) + " 黑图？ " + black);
        return black;
    }

    /**
     * Flips the control visibility and restarts the 3000 ms auto-hide. In landscape an open rocker
     * panel forces the controls to stay hidden.
     */
    private void clickVideoView() {
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        hideCtrlState = !hideCtrlState;
        if (horizontal) {
            hideCtrlState = hideCtrlState || mRockerControllerEnabled;
            container.hideLandCtrl(hideCtrlState);

        } else {
            container.hideCtrl(hideCtrlState);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
    }

    /**
     * Stores the frame in the image cache under the cover path and records the resulting key under
     * binding phone plus cid, which getCacheKey later reads back for the offline cover.
     */
    private void saveBitmaptoCache(Bitmap bmp) {
        long st = now();
        String coverPath = PathGetter.getCoverPath(ctx, dev.cid);
        String result = BitmapUtil.addBitmapToLruCache(coverPath, container.getCover(), new ImageSize(
                container.getCover().getWidth(), container.getCover().getHeight()), bmp);
        CacheUtil.setVideoPreviewKey(PreferenceUtil.getBindingPhone(ctx) + dev.cid, result);
        SLog.i("save to cache use time " + (now() - st));
    }

    /**
     * Parses the stored resolution either as "WxH" or as text whose part after the first comma is
     * "WxH", for example "a,1280x720" → 1280×720. Nothing changes when no resolution is stored.
     */
    private void initResolution() {
        String resolution = PreferenceUtil.getResolution(this, dev.cid);
        if (TextUtils.isEmpty(resolution)) return;
        if (resolution.contains(",")) {
            String[] resolutions = resolution.split(",")[1].split("x");
            devWidth = StringUtils.toInt(resolutions[0]);
            devHeight = StringUtils.toInt(resolutions[1]);
        } else {
            String[] reslutions = resolution.split("x");
            devWidth = StringUtils.toInt(reslutions[0]);
            devHeight = StringUtils.toInt(reslutions[1]);
        }
    }

    /**
     * Full-screen window flag follows the orientation: set in landscape, cleared in portrait.
     */
    protected void handleSystemBar() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (!horizontal) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * The key must be built the same way as in saveBitmaptoCache (binding phone + cid) or the
     * cached cover is not found.
     */
    private String getCacheKey() {
        return CacheUtil.getVideoPreviewKey(PreferenceUtil.getBindingPhone(ctx) + dev.cid);
    }

    /**
     * Adds the data-point and message observers and registers the device for this visible period.
     * It also leaves any landscape state, shows the cached cover or the offline style, and resumes
     * orientation tracking; a doorbell entry starts playback.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }

        CallbackManager.getInstance().addDPObserver(this);
        CallbackManager.getInstance().addObserver(this);
        // The shared flag is passed so registration can differ between owned and shared devices;
        // unregistDev in onStop undoes it.
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));
        if (horizontal) {
            setVerticalStyle();
        }
        showDefultImg();
        OrientationUtil.getInstance().addCallback(this);
        OrientationUtil.getInstance().enable();
        if ("doorbell".equals(callType)) {
            container.setPlayerChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The safe-protect dot shows while the first-time area-detection or AI flag is set and the
        // model supports that feature.
        boolean showArea = (PreferenceUtil.getKeyFirstArea(ctx) && DeviceParamUtil.hasAreaDetection(dev.os)) || (PreferenceUtil.getKeyFirstAI(ctx) && DeviceParamUtil.hasAI(dev.os));
        if (showArea) {
            if (safeMenuDot != null) safeMenuDot.setVisibility(View.VISIBLE);
        } else {
            if (safeMenuDot != null) safeMenuDot.setVisibility(View.GONE);
        }
        // Added again here because onPause removes the callback, and returning from another
        // activity runs onResume without onStart.
        OrientationUtil.getInstance().addCallback(this);
        OrientationUtil.getInstance().enable();
        considerShowFirmwareUpgrade();
    }

    /**
     * Hands out AudioManager from the application context so that service object does not keep a
     * reference to this activity's context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                // 音频服务从应用上下文获取
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    /**
     * True only for non-shared devices whose model allows firmware upgrades and for which
     * PreferenceUtil still wants the notice shown.
     */
    boolean canShowFirmwareUpgrade() {
        boolean isShared = DeviceParamUtil.isShareDev(dev.share_account, dev.os);
        boolean isNeedShow = PreferenceUtil.needShowFirmwareUpgrade(this, dev.cid);
        boolean canShowUpgrade = DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account);
        return !isShared && isNeedShow && canShowUpgrade;
    }

    /**
     * Starts an asynchronous version check when the model allows upgrades. When the notice is also
     * wanted, it keeps the listener registered until onStop and shows the dialog at once if a new
     * version is already known.
     */
    void considerShowFirmwareUpgrade() {
        if (DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account)) {
            DeviceUpgradeManager.getInstance().checkNewVersion(dev.cid, onNewFirmwareListener);
        }
        if (canShowFirmwareUpgrade()) {
            DeviceUpgradeManager.getInstance().addOnNewFirmwareListener(dev.cid, onNewFirmwareListener);
            boolean hasNew = DeviceUpgradeManager.getInstance().isNewCidVersion(dev.cid);
            if (hasNew) {
                showFirmwareUpgradeDialog();
            }
        }
    }

    /**
     * The callback may arrive off the UI thread, so the red dot and dialog updates are posted with
     * runOnUiThread; eligibility is checked again at that moment.
     */
    private DeviceUpgradeManager.OnNewFirmwareListener onNewFirmwareListener = (rsp, hasNewFirmware) -> {
        if (hasNewFirmware) {
            runOnUiThread(() -> {
                updateRedDot();
                if (canShowFirmwareUpgrade()) {
                    showFirmwareUpgradeDialog();
                }
            });
        }
    };

    private NotifyDialog firmwareUpgradeDialog;

    /**
     * One dialog is created lazily and reused; the isShowing check stops the direct call and the
     * listener callback from stacking two copies.
     */
    private void showFirmwareUpgradeDialog() {
        if (firmwareUpgradeDialog == null) {
            firmwareUpgradeDialog = new NotifyDialog(this);
            firmwareUpgradeDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        }
        if (firmwareUpgradeDialog.isShowing()) return;
        firmwareUpgradeDialog.show(getString(R.string.DEVICE_UPGRADE_POP), v -> {
            firmwareUpgradeDialog.dismiss();
            PreferenceUtil.updateFirmwareNotify(this, dev.cid);
            Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
            intent.putExtra("cid", dev.cid);
            intent.putExtra("os", dev.os);
            startActivity(intent);
        }, v -> {
            firmwareUpgradeDialog.dismiss();
        });
    }

    /**
     * Only a permanent focus loss gives focus back; transient losses keep the current playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN://你已经得到了音频焦点。
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://你已经失去了音频焦点很长一段时间。你必须停止所有的音频播放
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://你暂时失去了音频焦点，但你很快会重新得到焦点，但你必须停止所有的音频播放，但你可以很安静地保持你现在的播放状态，但你必须随时准备停止播放
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://暂时失去焦点，可以很安静地继续播放
                    break;
            }
        }
    };

    /**
     * Set to this activity in onCreate, so state changes announced by the handlers run
     * onPlayerStateChange here.
     */
    private PlayStateListener playStateListener;

    /**
     * Enables or disables every playback-dependent control. Disabling also turns off mic and voice
     * in both layouts without calling their change handlers and closes the landscape rocker panel.
     */
    private void setPlayCtrlBtnStyle(boolean b) {
        if (mRockerMenu != null) mRockerMenu.setEnabled(b);
        saveSnapShot.setEnabled(b);
        hsaveSnapShot.setEnabled(b);
        fullscreen.setEnabled(b);
        zoomScreen.setEnabled(b);
        tbMic.setEnabled(b);
        tbVoice.setEnabled(b);
        htbMic.setEnabled(b);
        htbVoice.setEnabled(b);
        if (!b) {
            tbMic.setChecked(false, false);
            htbMic.setChecked(false, false);
            tbVoice.setChecked(false, false);
            htbVoice.setChecked(false, false);
            if (horizontal) {
                onLandCloseRockerPanelClicked();
            }
        }
    }

    /**
     * Offline devices get the offline style and a dimmed ring button. Online devices get reset
     * play controls and the cached snapshot as the cover, cropped for panoramic views and
     * stretched for flat ones.
     */
    private void showDefultImg() {
        if (!DeviceParamUtil.isDevOnLine(dev.net)) {
            setExceptionStyle(R.string.OFFLINE_ERR);
            ringImg.setAlpha(0.3f);
            ringImg.setEnabled(false);
        } else {
            ringImg.setAlpha(1f);
            ringImg.setEnabled(true);
            container.resetPlayCtrl();
            String key = getCacheKey();
            ImageLoader.getInstance().displayImage(key, container.getCover(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            SLog.i("load img form cache and view: " + view.getWidth() + "*" + view.getHeight());
                            if (isPanoramic) {
                                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    });
        }
    }

    /**
     * Cover loading options: RGB_565 halves memory per pixel versus ARGB_8888, results are kept in
     * memory and bg_loading is shown when the key is empty or loading fails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .showImageOnFail(R.drawable.bg_loading)
            .showImageForEmptyUri(R.drawable.bg_loading).build();

    /**
     * Needs a logged-in session, otherwise it shows a toast with the message id. The progress
     * dialog stays open until the format reply (message 119) is handled in processMsg.
     */
    private void formatSdCard() {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")" + getString(R.string
                    .GLOBAL_NO_NETWORK));
            return;
        }
        mProgressDialog.showDialog(getString(R.string.SD_INFO_2));
        MsgCidSdcardFormat format = new MsgCidSdcardFormat(dev.cid);
        MyApp.wsRequest(format.toBytes());
        SLog.i("format sdcard: " + format.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // DeviceSettingActivity returns "alias" to rename both titles or "unbindcid" to close this
        // screen; other values are ignored.
        if (requestCode == TO_SET_DEVICE) {
            String selected = data.getStringExtra("handler");
            if (TextUtils.equals(selected, "alias")) {
                dev.alias = data.getStringExtra("alias");
                ((TextView) findViewById(R.id.titleview)).setText(dev.getFinalAlias());
                ((TextView) findViewById(R.id.ico_land_title)).setText(dev.getFinalAlias());
            } else if (TextUtils.equals(selected, "unbindcid")) {
                finish();
            }
        } else if (requestCode == TO_SET_PERSPECTIVE) {
            // Sends the stored perspective mode both over the websocket and as a UDP broadcast on
            // port 10008.
            int mode = PreferenceUtil.getPerspectiveMode(this, dev.cid);
            MsgDevGYROCfgSet msgDevGYROCfgSet = new MsgDevGYROCfgSet();
            msgDevGYROCfgSet.key = "tly";
            msgDevGYROCfgSet.callee = dev.cid;
            msgDevGYROCfgSet.mode = mode + "";
            MyApp.wsRequest(msgDevGYROCfgSet.toBytes());
            ClientUDP.JFG_MSG_SET_MOUNT_MODE msgSetMountMode = new ClientUDP.JFG_MSG_SET_MOUNT_MODE(dev.cid, (byte) mode);
            try {
                // The last argument of 3 is passed to ClientUDP.send along with the packet; its
                // meaning lives in that class.
                ClientUDP.getInstance().send(msgSetMountMode.getBytes(), InetAddress.getByName("255.255.255.255"), 10008, 3);
            } catch (UnknownHostException e) {
                SLog.d("send mode: " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * Dispatches player events by the ordinal of CallMessageCallBack.MSG_TO_UI. Disconnects,
     * transport failures and stalled frame reports lead to an error style, a stream-mode fallback
     * and/or a reconnect; a resolution notice starts rendering; msgpack messages go to processMsg.
     */
    @Override
    public void handleMsg(int eventType, Object data) {
        super.handleMsg(eventType, data);
        CallMessageCallBack.MSG_TO_UI[] type_list = CallMessageCallBack.MSG_TO_UI.values();
        // Ordinals beyond the enum are ignored rather than indexing past the array.
        if (eventType >= type_list.length) return;
        byte[] raw;
        boolean ringAvalible;
        switch (type_list[eventType]) {
            case RECV_DISCONN:
                // raw is assigned inside this log expression and reused below to parse the
                // disconnect reason.
                SLog.i("recv disconnect " + StringUtils.toInt(new String(raw = (byte[]) data)));
                isPlaying = false;
                playStateListener.onPlayerStateChange(isPlaying);
                PlayUtils.getInstance().disconnect(dev.cid);
                // A reconnect is scheduled 3000 ms later for every reason; HANDLE_RE_PLAY calls
                // refreshPlay, and onStop removes any pending one.
                handler.sendEmptyMessageDelayed(HANDLE_RE_PLAY, 3000);
                int reason = StringUtils.toInt(new String(raw));
                switch (reason) {
                    case 100: // CAUSE_PEERNOTEXIST
                        SLog.e("discount by CAUSE_PEERNOTEXIST!" + " " + getString(R.string.OFFLINE_ERR));
                        setExceptionStyle(R.string.OFFLINE_ERR);
                        ringImg.setAlpha(0.3f);
                        ringAvalible = false;
                        ringImg.setClickable(ringAvalible);
                        break;
                    case 101: // CAUSE_PEERDISCONNECT
                        SLog.e("discount by CAUSE_PEERDISCONNECT!");
                        setExceptionStyle(R.string.OFFLINE_ERR);
                        ringImg.setAlpha(0.3f);
                        ringAvalible = false;
                        ringImg.setClickable(ringAvalible);
                        break;
                    case 102: // CAUSE_PEERINCONNECT
                        SLog.e("discount by CAUSE_PEERINCONNECT!" + " " + getString(R.string.UPDATE_DISCONNECT));
                        setExceptionStyle(R.string.UPDATE_DISCONNECT);
                        break;
                    case 103: // CAUSE_CALLER_NOTLOGIN
                        SLog.e("discount by CAUSE_CALLER_NOTLOGIN!" + " " + getString(R.string.GLOBAL_NO_NETWORK));
                        setExceptionStyle(R.string.GLOBAL_NO_NETWORK);
                        break;
                    default:
                        setExceptionStyle(R.string.GLOBAL_NO_NETWORK);
                        SLog.e("discount by RECV_DISCONN DEFAULT!" + " " + getString(R.string.GLOBAL_NO_NETWORK));
                        break;
                }
                break;
            case TRANSPORT_FAILED:
                SLog.i("TRANSPORT_FAILED ,disConnect  ");
                PlayUtils.getInstance().disconnect(dev.cid);
                // While the device is online, a model with two stream modes that is on mode 0 or 2
                // falls back to mode 1; otherwise an error is shown. A retry follows in 3000 ms
                // either way, and offline devices get no retry.
                if (DeviceParamUtil.isDevOnLine(dev.net)) {
                    if (DeviceParamUtil.hasHD_SD(dev.os) && (PreferenceUtil.getStreamMode(ctx, dev.cid) == 2 ||
                            PreferenceUtil.getStreamMode(ctx, dev.cid) == 0)) {
                        HDChangeToSD();
                    } else {
                        setExceptionStyle(R.string.UPDATE_FAIL);
                    }
                    handler.sendEmptyMessageDelayed(HANDLE_RE_PLAY, 3000);
                } else {
                    ringImg.setAlpha(0.3f);
                    ringAvalible = false;
                    ringImg.setEnabled(ringAvalible);
                    setExceptionStyle(R.string.OFFLINE_ERR);
                }
                break;
            case NOTIFY_RESOLUTION:
                String resolution = new String(raw = (byte[]) data);
                SLog.i("resolution: " + resolution);
                PreferenceUtil.setResolution(PlayerVideoActivity.this, dev.cid, resolution);
                initResolution();
                setReslution();
                // Rendering starts only once the stream reports its size, after the layout has
                // been resized to match it.
                PlayUtils.getInstance().startRender(dev.cid + TAG, videoView);
                container.showCtrlViewByIndex(0);
                isPlaying = true;
                hideCtrlState = true;
                container.hideCtrl(true);
                container.hideCover(true);
                playStateListener.onPlayerStateChange(isPlaying);
                updateDevMountMode();
                break;

            case NOTIFY_RTCP:
                String flowRate = new String((byte[]) data);
                // The report is text split on "x"; its first field is the frame count.
                String[] raws = flowRate.split("x");
                int frame = StringUtils.toInt(raws[0]);
                container.setFlowValue(raws);
                if (frame == 0) {
                    recvZeroFrameRate++;
                    // Example: ten reports with a frame count of 0 in a row reach the limit; modes
                    // 0 or 2 then fall back to mode 1 with a retry 10 ms later, and otherwise the
                    // stream disconnects and retries after 3000 ms.
                    if (recvZeroFrameRate >= 10) {
                        recvZeroFrameRate = 0;
                        if (DeviceParamUtil.hasHD_SD(dev.os) && (PreferenceUtil.getStreamMode(ctx, dev.cid) == 2 || PreferenceUtil.getStreamMode(ctx, dev.cid) == 0)) {
                            HDChangeToSD();
                            handler.sendEmptyMessageDelayed(HANDLE_RE_PLAY, 10);
                        } else {
                            SLog.i("RTCP 10s time out , disconnect");
                            PlayUtils.getInstance().disconnect(dev.cid);
                            setExceptionStyle(R.string.UPDATE_FAIL);
                            handler.sendEmptyMessageDelayed(HANDLE_RE_PLAY, 3000);
                        }
                    }
                } else {
                    // The first nonzero frame ends loading: while playing, control view 0 replaces
                    // the loading view.
                    recvZeroFrameRate = 0;
                    if (isPlaying && isLoading) {
                        container.showCtrlViewByIndex(0);
                        container.hideCtrl(true);
                    }
                    isLoading = false;
                }
                break;
            case MSGPACK_MESSAGE:
                if (dev != null && data instanceof MsgpackMsg.MsgHeader) {
                    MsgpackMsg.MsgHeader header = (MsgpackMsg.MsgHeader) data;
                    processMsg(header.msgId, header, data);
                }
                break;
        }
    }

    /**
     * Moves the switcher and the stored mode to index 1, sends that mode to the device, shows a
     * toast and re-enters the loading view until frames arrive again.
     */
    private void HDChangeToSD() {
        SLog.i("hd change to sd ...");
        container.setSwitcherIndex(1);
        sendStreamMode(1);
        ToastUtil.showToast(ctx, getString(R.string.SWITCH_SD_LOW));
        container.showCtrlViewByIndex(1);
        container.hideCtrl(false);
        isLoading = true;
    }

    /**
     * Applies msgpack messages by id to the shared dev record and UI. Most cases first compare the
     * message's cid or caller with dev.cid, so messages about other devices are dropped; case 1009
     * (logout) acts regardless of device.
     */
    private void processMsg(int msgId, MsgpackMsg.MsgHeader msgHeader, Object data) {
        switch (msgId) {
            case 114:
                MsgSyncSdcard sdcard = (MsgSyncSdcard) data;
                if (TextUtils.equals(dev.cid, sdcard.caller)) {
                    dev.sdcard = sdcard.sdcard;
                    dev.err = sdcard.err;
                }
                break;
            // The header subclass decides which setting changed: the tly reply refreshes the mount
            // mode and the round reply re-applies the panoramic config from preferences.
            case 1117:
                if (!msgHeader.caller.equals(dev.cid)) {
                    return;
                }
                if (msgHeader instanceof MsgDevGYROCfgRspTly) {
                    updateDevMountMode();
                } else if (msgHeader instanceof MsgDevGYROCfgRspRound) {
                    setDetails(PreferenceUtil.getRoundConfig(ctx, dev.cid));
                }
                break;
            case 1057:
            case 1059:
                MsgDeviceConfig msg = (MsgDeviceConfig) msgHeader;
                if (TextUtils.equals(dev.cid, msg.cid)) {
                    if (msg.ret == 0) {
                        dev.vid = msg.vid;
                    }
                }
                break;
            case 15011:
                Log.i(TAG, "MID_REGISTER_FACE_PUSH 注册人脸收到15011回复 ");
                RegisterFacePush push = (RegisterFacePush) msgHeader;
                if (push.getResult() == 0) {
                    PreferenceUtil.setHasNewRegister(this, dev.cid, true);
                    if (faceMenuDot != null) faceMenuDot.setVisibility(View.VISIBLE);
                }
                break;
            // Reply to formatSdCard: the progress dialog is closed even when the reply belongs to
            // another device, and the result toast appears only while this activity is on top.
            case 119:
                mProgressDialog.dismissDialog();
                MsgCidSdcardFormatRsp rsp = (MsgCidSdcardFormatRsp) msgHeader;
                if (TextUtils.equals(dev.cid, rsp.caller)) {
                    dev.sdcard = rsp.sdcard;
                    dev.err = rsp.err;
                    if (AppManager.getAppManager().isActivityTop(this.getClass().getName())) {
                        if (dev.sdcard == 0 || dev.err != 0) {
                            ToastUtil.showFailToast(this, getString(R.string.SD_ERR_3));
                        } else {
                            ToastUtil.showSuccessToast(this, getString(R.string.SAVE));
                        }
                    }
                }
                break;
            // Logs out for every trigger; trigger ids 1010 and 1007 show the password-changed text
            // and any other shows the session text.
            case 1009:
                MsgSyncLogout msgSyncLogout = (MsgSyncLogout) msgHeader;
                MyApp.logout(this);
                if (msgSyncLogout.trigger_id == 1010 || msgSyncLogout.trigger_id == 1007) {
                    MyApp.showForceNotifyDialog(this, getString(R.string.PWD_CHANGED));
                } else {
                    MyApp.showForceNotifyDialog(this, getString(R.string.RET_ESESSION_NOT_EXIST));
                }
                break;
            case 1065:
                MsgSyncCidOffline cidOffline = (MsgSyncCidOffline) msgHeader;
                if (TextUtils.equals(dev.cid, cidOffline.cid)) {
                    dev.net = 0;
                    dev.netName = "";
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                    ringImg.setAlpha(0.3f);
                    ringImg.setEnabled(false);
                }
                break;
            case 1064:
                MsgSyncCidOnline cidOnline = (MsgSyncCidOnline) msgHeader;
                if (TextUtils.equals(dev.cid, cidOnline.cid)) {
                    dev.net = cidOnline.net;
                    dev.netName = cidOnline.name;
                    dev.version = cidOnline.version;
                    historyVideo.setEnabled(DeviceParamUtil.isDevOnLine(dev.net));
                    ringImg.setAlpha(1f);
                    ringImg.setEnabled(true);
                }
                break;
            // Push types 7 and 13 update the card state: 7 sets sdcard to 0 and 13 sets it to 1.
            case 1066:
                MsgPush msgPush = (MsgPush) msgHeader;
                if (TextUtils.equals(dev.cid, msgPush.cid) && ((msgPush.push_type == 7) || msgPush.push_type == 13)) {
                    dev.sdcard = msgPush.push_type == 7 ? 0 : 1;
                    dev.err = msgPush.err;
                }
                break;
        }
    }

    /**
     * Reads the stored perspective and maps 1 to WALL and any other value to TOP on the video
     * factory.
     */
    private void updateDevMountMode() {
        perspective = PreferenceUtil.getPerspectiveMode(ctx, dev.cid);
        factory.setMountMode(perspective == 1 ? VideoViewFactory.MountMode.WALL : VideoViewFactory
                .MountMode.TOP);
    }

    /**
     * Opened for a result so onActivityResult can apply a rename or close on unbinding.
     */
    public void toSettings() {
        startActivityForResult(new Intent(ctx, DeviceSettingActivity.class)
                .putExtra("CIDINFO", dev.cid), TO_SET_DEVICE);
    }

    /**
     * 视频截图
     */
    public void screenshot(View view) {
        // Passing true routes the snapshot callback to savePic instead of the cover.
        factory.takeSnapshot(true, devWidth, devHeight);
    }

    /**
     * Orientation buttons act only while playing.
     */
    public void onFullscreen(View view) {
        if (isPlaying)
            setHorizontalStyle(false);
    }

    public void onZoomScreen(View view) {
        if (isPlaying)
            setVerticalStyle();
    }

    public void onBack(View view) {
        onBackPressed();
    }
    /**
     * Reused dialog; "open" goes to the cloud purchase page.
     */
    private NotifyDialog nofitySdDlg;
    void showNotify(String text) {
        if (nofitySdDlg == null) {
            nofitySdDlg = new NotifyDialog(this);
            nofitySdDlg.setButtonText(R.string.OPEN_BUTTON, R.string.CANCEL);
        }
        nofitySdDlg.show(text,
                v -> {
                    goOpenCLoud();
                    nofitySdDlg.dismiss();
                }, v -> nofitySdDlg.dismiss());
    }

    /**
     * Page type 3 plus the cid selects the cloud storage page that OssJumper opens.
     */
    private void goOpenCLoud() {
        OssJumper.OssJumperBuilder builder = new OssJumper.OssJumperBuilder(this);
        OssJumper ossJumper = builder.setPageType(3)
                .setCid(dev.cid)
                .build();
        ossJumper.jump();
    }

    /**
     * Mirrors the voice state to both switches without re-firing them, enables or disables the
     * native speaker, and tells the device the combined speaker and mic state. It then takes or
     * releases audio focus, which also schedules the routing reset.
     */
    public void changeVoice(CompoundButton btn, boolean isChecked) {
        SLog.i("isChecked : " + isChecked);
        tbVoice.setChecked(isChecked, false);
        htbVoice.setChecked(isChecked, false);
        JniPlay.EnableSpeaker(isChecked);
        if (isChecked) {
            audioManager.setSpeakerphoneOn(true);
        }
        JniPlay.SendBytes(new MsgAudioControl(dev.cid, isChecked, tbMic.isChecked()).toBytes());
        requestAudioFocus(isChecked);
    }

    /**
     * The routing reset (speaker versus headset) runs 1000 ms later through HANDLE_SPEARK whether
     * focus was requested or released.
     */
    private void requestAudioFocus(boolean requestOrRelease) {
        if (requestOrRelease) {
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        handler.sendEmptyMessageDelayed(HANDLE_SPEARK, 1000); // 重置模式和扬声器
    }

    /**
     * Only a full grant of the mic request opens the mic; a denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIORECORDPERMISSIONGRANT_MIC && PermissionUtils.verifyPermissions(grantResults)) {
            audioRecordPermissionGrant_Mic();
        }
    }

    /**
     * Holds the mic state the user asked for while the permission flow runs asynchronously.
     */
    boolean wantOpenMic = false;

    /**
     * Both turning the mic on and off pass through the permission check; when permission already
     * exists the change applies at once.
     */
    public void changeMic(CompoundButton btn, boolean isChecked) {
        wantOpenMic = isChecked;
        audioRecordPermissionGrant_MicWithCheck(this);
    }

    /**
     * Explains the need for the mic permission; the dialog receives the request so it can proceed
     * with or cancel it.
     */
    public void audioRecordPermissionRational(final PermissionRequest request) {
        AuthDialog.show(this, request, getString(R.string.sound_auth));
    }

    public void audioRecordPermissionDenied() {
        AuthDialog.show(this, null, getString(R.string.sound_auth));
    }

    public void audioRecordPermissionNeverAsk() {
        AuthDialog.show(this, null, getString(R.string.sound_auth));
    }

    public void audioRecordPermissionGrant_Mic() {
        openMic(wantOpenMic);
    }

    /**
     * Setting the mic turns the speaker and both voice switches on. While the mic is on the voice
     * switches are locked, and turning the mic off unlocks them but leaves voice on.
     */
    private void openMic(boolean isChecked) {
        SLog.e("isChecked : " + isChecked);
        tbMic.setChecked(isChecked, false);
        htbMic.setChecked(isChecked, false);
        JniPlay.EnableSpeaker(true);
        tbVoice.setChecked(true, false);
        htbVoice.setChecked(true, false);
        tbVoice.setEnabled(!isChecked);
        htbVoice.setEnabled(!isChecked);
        JniPlay.EnableMike(isChecked);
        JniPlay.SendBytes(new MsgAudioControl(dev.cid, tbVoice.isChecked(), isChecked).toBytes());
        requestAudioFocus(true);
    }

    /**
     * Checking starts a connection and sets the loading state, and models with two stream modes
     * restore and re-query the mode. Unchecking grabs a final frame for the cover before
     * disconnecting.
     */
    @Override
    public void onPlayButtonUiChanged(CompoundButton btn, boolean isChecked) {
        container.setPlayerUiChecked(isChecked);
        if (isChecked) {
            // 播放按钮的事件处理
            SLog.i("onPlayButtonUiChanged");
            PlayUtils.getInstance().connectToPeer(dev.cid, false, dev.os);
            if (DeviceParamUtil.hasHD_SD(dev.os)) {
                container.hideSwitch(false);
                container.setSwitcherIndex(PreferenceUtil.getStreamMode(ctx, dev.cid));
                setStream();
            }
            container.showCtrlViewByIndex(1);
            isPlaying = true;
            isLoading = true;
            ringImg.setAlpha(1f);
            ringImg.setClickable(true);
        } else {
            factory.takeSnapshot(false, devWidth, devHeight);
            setStopStyle();
        }
    }

    /**
     * Queries data point 513, the same id sendStreamMode writes. If the reply is for this device
     * and holds values, the first one is applied to the switcher and preferences; errors are only
     * logged.
     */
    private void setStream() {
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(dev.cid, 513, now()))
                .subscribe(header -> {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    if (rsp.caller.equals(dev.cid) && !rsp.map.isEmpty()) {
                        if (!rsp.map.get(513).isEmpty()) {
                            setStreamModeByDP(rsp.map.get(513).get(0).value);
                        }
                    }
                }, throwable -> SLog.e(throwable.toString())));
    }

    /**
     * Disconnects, clears the playing and loading flags, reveals the cover and announces the stop.
     * In portrait it also cancels the auto-hide and resets the controls, while in landscape the
     * controls are left as they are.
     */
    private void setStopStyle() {
        SLog.i("set stop Style ,disconnect ");
        PlayUtils.getInstance().disconnect(dev.cid);
        isPlaying = false;
        isLoading = false;
        container.hideCover(false, 0);
        playStateListener.onPlayerStateChange(isPlaying);
        if (!horizontal) {
            handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
            container.resetPlayCtrl();
        }
    }

    /**
     * Shows an error text, marks STOPTAG as 2 and disables the controls, but does not call
     * onPlayerStateChange, so the rocker enablement is left as it was.
     */
    private void setExceptionStyle(int did) {
        isPlaying = false;
        container.setExceptionStyle(did);
        STOPTAG = 2;
        setPlayCtrlBtnStyle(isPlaying);
    }

    /**
     * STOPTAG becomes 0 or 1 and the controls and rocker follow the play state; history is enabled
     * again while playing if its entry is visible.
     */
    @Override
    public void onPlayerStateChange(boolean playing) {
        if (playing) {
            STOPTAG = 0;
        } else {
            STOPTAG = 1;
        }
        setPlayCtrlBtnStyle(playing);
        enableRockerController(playing);
        if (playing && historyVideo.getVisibility() == View.VISIBLE) {
            historyVideo.setEnabled(true);
        }
    }

    /**
     * Returns to portrait: it requests the orientation, recomputes the layout and leaves full
     * screen. An open rocker is carried over to the portrait quick-menu rocker, and the quality
     * switcher is shown again while playing.
     */
    private void setVerticalStyle() {
        if (findViewById(R.id.land_guide) != null) {
            findViewById(R.id.land_guide).setVisibility(View.GONE);
        }
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        titleBar.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        horizontal = false;
        setReslution();
        // Only a plain stop (STOPTAG 1) resets the controls; an error state (2) keeps its error
        // view.
        if (!isPlaying) {
            if (STOPTAG == 1) {
                container.resetPlayCtrl();
            }
        } else {
            if (isLoading) {
                container.showCtrlViewByIndex(1);
            }
        }
        hideCtrlState = true;
        container.hideLandCtrl(true);
        handleSystemBar();
        factory.detectOrientationChange();
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
        if (mRockerControllerEnabled) {showRockerControllerView();}
        if (isPlaying) {
            container.hideSwitch(false);
        }
    }

    /**
     * Goes to landscape, reversed when useRevert is true. It hides the portrait controls, keeps
     * the landscape controls hidden if the rocker is on, schedules auto-hide, resizes and enters
     * full screen, then shows the first-use guide and reopens the rocker panel if it was on.
     */
    private void setHorizontalStyle(boolean useRevert) {
        handler.removeMessages(HIDE_CTRL_VIEW_DELAY);
        titleBar.setVisibility(View.GONE);
        setRequestedOrientation(useRevert ? 8 : 0); //SCREEN_ORIENTATION_REVERSE_LANDSCAPE=8  0SCREEN_ORIENTATION_LANDSCAPE
        horizontal = true;
        container.hideCtrl(true);
        hideCtrlState = mRockerControllerEnabled;
        container.hideLandCtrl(hideCtrlState);
        if (isLoading) {
            container.showCtrlViewByIndex(1);
        }
        handler.sendEmptyMessageDelayed(HIDE_CTRL_VIEW_DELAY, 3000);
        setReslution();
        handleSystemBar();
        factory.detectOrientationChange();
        showLandGuide();
        if (mRockerControllerEnabled) {
            showLandRockerControllerView();
        }
    }

    /**
     * Shown once per install on models that support it; the finger image slides up 100 px over
     * 3000 ms and repeats until the guide is tapped.
     */
    private void showLandGuide() {
        // 首次横屏时显示帮助引导
        if (DeviceParamUtil.showLandUseCase(dev.os) && PreferenceUtil.getIsFirstVerticalScreen(this)) {
            showUseCase = true;
            PreferenceUtil.setIsFirstVerticalScreen(this, false); // 首次横屏关闭
            findViewById(R.id.v_guide).setVisibility(View.VISIBLE);
            Animation anim = new TranslateAnimation(0f, 0f, 0f, -100f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            anim.setDuration(3000);
            findViewById(R.id.land_guide_finger).startAnimation(anim);
            findViewById(R.id.land_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anim.cancel();
                    v.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sizes the video container to the screen. Panoramic views use a square of the screen width in
     * portrait; flat views keep the stream's aspect ratio, capped at the screen height, and their
     * zoom is reset.
     */
    private void setReslution() {
        if (devHeight == 0 && devWidth == 0) return;

        width = DensityUtil.getScreenWidth(this);
        height = DensityUtil.getScreenHeight(this);

        // On API 26 and above the reported screen size is swapped to match the orientation being
        // entered, for example 1080×2340 becomes 2340×1080 for landscape.
        if (Build.VERSION.SDK_INT > 25) {
            SLog.w("未处理前的分辨率为: " + width + "*" + height);
            if (horizontal) {
                if (width < height) {
                    // Three XORs swap width and height without a temporary variable.
                    width ^= height;
                    height = height ^ width;
                    width ^= height;
                }
            } else {
                if (width > height) {
                    width ^= height;
                    height = height ^ width;
                    width ^= height;
                }
            }
        }

        SLog.w("最终的屏幕分辨率是: " + width + "*" + height);

        if (isPanoramic) {
            int realHeight = horizontal ? height : width;
            container.setReslution(width, realHeight, realHeight, horizontal);
        } else {
            // Integer math: a 1280×720 stream on a 1080-wide portrait screen gives 720*1080/1280 =
            // 607; in landscape 2340 wide gives 1316, which exceeds a 1080 height, so 1080 is
            // used.
            int sacleHeight = devHeight * width / devWidth;
            int viewHeight = sacleHeight > height ? height : devHeight * width / devWidth;
            container.setReslution(width, horizontal ? height : viewHeight, viewHeight, horizontal);
            if (horizontal) {
                Log.i("setHorizontalStyle", "竖屏");
                videoView.setPivotX(width);
                videoView.setPivotY(height);
                videoView.setScaleX(1f);
                videoView.setScaleY(1f);
            } else {
                Log.i("setHorizontalStyle", "横屏");
                videoView.setPivotX(width);
                videoView.setPivotY(viewHeight);
                videoView.setScaleX(1f);
                videoView.setScaleY(1f);
            }
        }
    }

    /**
     * Values 0 and 8 (the landscape values passed on to setRequestedOrientation) enter landscape,
     * and 1 and 9 return to portrait. When nothing is playing or loading, landscape values are
     * ignored, so an idle screen can only go back to portrait.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if ((isPlaying || isLoading) || (orientation != 0 && orientation != 8)) {
            if ((orientation == 1 || orientation == 9) && horizontal) {
                Log.e(TAG, "onOrientationChanged: VerticalStyle");
                setVerticalStyle();
            } else if ((orientation == 0 || orientation == 8) && !horizontal) {
                Log.e(TAG, "onOrientationChanged: HorizontalStyle");
                setHorizontalStyle(orientation == 8 ? true : false);
            }
        }

    }

    /**
     * Back closes the guide first, then leaves landscape, and only finishes from portrait.
     */
    @Override
    public void onBackPressed() {
        if (showUseCase) {
            findViewById(R.id.land_guide).setVisibility(View.GONE);
            showUseCase = false;
        } else {
            if (horizontal) {
                setVerticalStyle();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrientationUtil.getInstance().removeCallback(this);
    }

    /**
     * Removes the observers and unregisters the device. If playing, it saves a final cover frame
     * and stops; it also drops any pending reconnect and the firmware listener, so nothing
     * restarts playback while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CallbackManager.getInstance().removeDPObserver(this);
        CallbackManager.getInstance().delObserver(this);
        if (dev == null) return;
        unregistDev(dev.cid);
        if (horizontal) {
            setVerticalStyle();
        }
        if (isPlaying) {
            factory.takeSnapshot(false, devWidth, devHeight);
            setStopStyle();
        }
        handler.removeMessages(HANDLE_RE_PLAY);
        playStateListener.onPlayerStateChange(isPlaying);
        videoView.setDrawingCacheEnabled(false);
        videoView.destroyDrawingCache();

        DeviceUpgradeManager.getInstance().removeOnNewFirmwareListener(dev.cid, onNewFirmwareListener);
    }

    /**
     * Releases what onCreate set up; the null checks cover the path where onCreate finished before
     * building the factory or presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationUtil.getInstance().disable();
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // Nulled here; the HANDLE_SPEARK branch fetches a new instance if a delayed message still
        // arrives.
        audioManager = null;
        if (factory != null) {
            factory.onDestroy();
        }
        if (mRockerPresenter != null) {
            mRockerPresenter.release();
        }
        registerOrUnRegisterReceiver(false);
        if (dev != null) {
            PlayUtils.getInstance().stopRender(dev.cid + TAG);
        }
    }

    /**
     * Holds the activity only weakly, so delayed messages such as the 3000 ms hide or reconnect do
     * not keep a finished activity alive; messages arriving after it is collected are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<PlayerVideoActivity> weak;

        WeakHandler(PlayerVideoActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerVideoActivity activity = weak.get();
            if (activity == null) return;
            switch (msg.what) {
                case HIDE_CTRL_VIEW_DELAY:
                    activity.hideCtrlState = true;
                    if (activity.horizontal)
                        activity.container.hideLandCtrl(true);
                    else
                        activity.container.hideCtrl(true);
                    break;
                case HANDLE_PIC:
                    activity.container.setCoverImg(((Bitmap) msg.obj));
                    break;
                case HANDLE_SAVE_PIC:
                    activity.savePicAnimation();
                    break;
                case HANDLE_SPEARK://开关的语音的功能
                    // A headset keeps audio off the speaker; without one, communication mode with
                    // the speakerphone on is applied.
                    if (activity.audioManager == null) {
                        activity.audioManager = (AudioManager) activity.getSystemService(Context
                                .AUDIO_SERVICE);
                    }
                    if (activity.isConnectHeadsetPlug) { // 插入耳机
                        activity.audioManager.setSpeakerphoneOn(false);
                    } else {
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setSpeakerphoneOn(true);
                    }
                    break;
                case HANDLE_RE_PLAY:
                    activity.container.refreshPlay();
                    break;
            }
        }
    }

    /**
     * The speaker route changes at once only while playing; otherwise the flag is used later by
     * HANDLE_SPEARK.
     */
    @Override
    public void onHeadsetPlugOn() {
        isConnectHeadsetPlug = true; // 已连接耳机
        SLog.i("插入耳机");
        if (isPlaying) {
            audioManager.setSpeakerphoneOn(false);
        }
    }

    @Override
    public void onHeadsetPlugOff() { // 耳机拔出
        isConnectHeadsetPlug = false;
        if (isPlaying) {
            audioManager.setMode(AudioManager.MODE_NORMAL); // 正常模式
            audioManager.setSpeakerphoneOn(true); // 非耳机情况下打开扬声器
        }
    }

    /**
     * Writes the mode to data point 513, stores it locally and broadcasts it by UDP on port 10008,
     * passing 2 as the last argument. Any exception, including a failed name lookup, is caught and
     * logged.
     */
    private void sendStreamMode(int mode) {
        try {
            SLog.e("send mode: " + mode);
            DPManager.get().setSingleDP(dev.cid, 513, MsgPackUtils.pack(mode));
            PreferenceUtil.setStreamMode(ctx, dev.cid, mode);
            ClientUDP.JFG_SET_STREAM_MODE p = new ClientUDP.JFG_SET_STREAM_MODE(dev.cid, mode);
            ClientUDP.getInstance().send(p.getBytes(), InetAddress.getByName("255.255.255" +
                    ".255"), 10008, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a msgpack integer mode, stores it and updates the switcher on the UI thread, because
     * callers may run on other threads.
     */
    private void setStreamModeByDP(byte[] bytes) throws IOException {
        int mode = MsgPackUtils.unpackInt(bytes);
        PreferenceUtil.setStreamMode(ctx, dev.cid, mode);
        SLog.e("setStreamModeByDP mode: " + mode);
        runOnUiThread(() -> container.setSwitcherIndex(mode));
    }

    /**
     * Only sync id 20211 is handled, and only its first data point with id 513 updates the stream
     * mode; decoding errors are logged.
     */
    @Override
    public void onSyncData(int id, byte[] bytes) {
        if (id == 20211) {
            try {
                DP.ReceivedDP rsp = MsgPackUtils.unpack(bytes, DP.ReceivedDP.class);
                SLog.i("[" + rsp.mId + " " + rsp.caller + " " + rsp.callee + " " + rsp.seq + " dataSize:" + (rsp.list == null ? 0 : rsp.list.size()) + "]");
                if (rsp.list != null && rsp.list.size() != 0) {
                    DP.DPMsg dp = rsp.list.get(0);
                    if (dp != null && dp.id == 513) {
                        setStreamModeByDP(dp.value);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mount-mode changes reported over UDP for this device are saved and applied to the view;
     * other cids are ignored.
     */
    @Override
    public void onModeChanged(String cid, short mode) {
        if (TextUtils.equals(cid, dev.cid)) {
            PreferenceUtil.setPerspectiveMode(this, dev.cid, mode);
            updateDevMountMode();
        }
    }

    /**
     * An edgeSlide of 0 sends nothing; other values send the angle and edge to the presenter.
     */
    @Override
    public void onRockerEdgeChanged(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerEdgeChanged,rockerAngle:" + rockerAngle + ",edgeSlide:" + edgeSlide);
        if (edgeSlide != 0) {
            mRockerPresenter.sendRockerDirection(rockerAngle, edgeSlide);
        }
    }

    @Override
    public void onRockerEdgeLocked(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerEdgeLocked: " + edgeSlide);
        if (edgeSlide != 0) {
            mRockerPresenter.sendRockerDirection(rockerAngle, edgeSlide);
        }
    }

    /**
     * Tells the presenter the stick was released so the device stops moving.
     */
    @Override
    public void onRockerEnd() {
        mRockerPresenter.sendRockerEnd();
    }

    /**
     * Only shows a toast that the lens cannot turn; nothing is sent.
     */
    @Override
    public void onRockerDirectionLimit(float rockerAngle, int edgeSlide) {
        Log.e("RockerDebug", "onRockerDirectionLimit,rockerAngle:" + rockerAngle + ",edgeSlide:" + edgeSlide);
        ToastUtil.showToast(this, getString(R.string.LENS_CANNOT_TURN));
    }

    @Override
    public void onSendRockerDirectionFinished(boolean success) {
        Log.e("RockerDebug", "onSendRockerDirectionFinished,success:" + success);
    }

    RockerControllerView mLandRockerController;

    RockerControllerView mRockerController;

    View mRockerCover;

    ImageView ivRingHorizontal;
    AdLayout adLayout;


    /**
     * Closes the rocker from portrait: re-enables the landscape rocker button, clears the flag,
     * switches the quick menu back to child 0 and hides the landscape panels.
     */
    void onCloseRockerPanelClicked() {
        mLandRockerMenu.setEnabled(true);
        mRockerControllerEnabled = false;
        mQuickMenuSwitcher.setDisplayedChild(0);
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the landscape rocker: hides the landscape controls and the quality switcher, and shows
     * zoom buttons only on models with camera zoom.
     */
    void showLandRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
        hideCtrlState = true;
        container.hideLandCtrl(hideCtrlState);
        container.hideSwitch(true);
        mHorizontalRockerPanel.setVisibility(View.VISIBLE);
        if (DeviceParamUtil.hasCameraZoom(dev.os, dev.share_account)) {
            mLandCameraZoomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the portrait close, but also shows the quality switcher again on models with two stream
     * modes.
     */
    void onLandCloseRockerPanelClicked() {
        mLandRockerMenu.setEnabled(true);
        mRockerControllerEnabled = false;
        mHorizontalRockerPanel.setVisibility(View.GONE);
        mLandCameraZoomContainer.setVisibility(View.GONE);
        mQuickMenuSwitcher.setDisplayedChild(0);
        if (mHasHDSd) {
            container.hideSwitch(false);
        }
    }

    /**
     * The rocker sticks, the cover view and all four zoom buttons follow the play state.
     */
    void enableRockerController(boolean enable) {
        mLandRockerController.setRockerBarEnabled(enable);
        mRockerController.setRockerBarEnabled(enable);
        mRockerCover.setVisibility(enable ? View.VISIBLE : View.GONE);
        mLess.setEnabled(enable);
        mPlus.setEnabled(enable);
        mLandLess.setEnabled(enable);
        mLandPlus.setEnabled(enable);
    }

    /**
     * cameraPlus and cameraLess send zoom in and zoom out through the presenter.
     */
    void cameraPlus() {
        Log.e(TAG, "cameraPlus: ");
        mRockerPresenter.sendZoom(true);
    }

    void cameraLess() {
        Log.e(TAG, "cameraLess: ");
        mRockerPresenter.sendZoom(false);
    }

    /**
     * True while either rocker panel is open; it keeps landscape controls hidden and is carried
     * across orientation changes.
     */
    private boolean mRockerControllerEnabled = false;

    public void shareDev() {
        startActivity(new Intent(ctx, NearSharedActivity.class)
                .putExtra("CIDINFO", dev));
    }

    /**
     * Without a card, on models other than 16 and without cloud support, it offers the cloud
     * purchase prompt. With a card it opens local history. Otherwise it opens the cloud player if
     * cloud is open, else the purchase prompt.
     */
    public void playHistory() {
        if (dev.sdcard != 1 && dev.os != 16 &&
                !(DeviceParamUtil.hasCloudStorage(dev.os) && DeviceParamUtil.overMinCloudStorageVersion(dev.os, dev.version))) {
            showNotify(getResources().getString(R.string.HISTORY_VIDEO_NO_FOUND_TF_CARD_TIPS_CLOUDSTROE_3_4_1));
        } else {
            if (dev.sdcard == 1) {
                jumptoHistoryActivity();
            } else {
                if (isCloudOpen) {
                    Intent intent = new Intent(ctx, WebPlayerActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("dev", dev);
                    startActivity(intent);
                    MtaManager.trackCustomEvent(ctx, "cloudStrogeClicked", "直播界面");
                }else {
                    showopenCloudNotify();
                }
            }
        }
    }

    /**
     * Passes the cloud state known so far; false is also sent while the status request is still
     * pending.
     */
    public void safe() {
        Intent intent = new Intent(ctx, SafeProtectActivity.class);
        intent.putExtra("CIDINFO", dev);
        intent.putExtra("cloudState", isCloudOpen);
        startActivity(intent);
    }

    /**
     * Switches the portrait quick menu to the rocker child and marks the rocker as on.
     */
    void showRockerControllerView() {
        mLandRockerMenu.setEnabled(false);
        mRockerControllerEnabled = true;
        mQuickMenuSwitcher.setDisplayedChild(1);
    }

    /**
     * Does nothing when the cloud helper reports no network.
     */
    public void openOss() {
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }
        Intent intent = new Intent(ctx, WebPlayerActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("dev", dev);
        startActivity(intent);
    }

    /**
     * Needs both a network and a server connection. It turns the mic on first if it is enabled and
     * off, locks the voice switch, then forwards data point 409 with value 3 to the device and
     * confirms with a toast.
     */
    public void onRingClick() {
        if (Utils.isNetworkConnected(this) && MyService.getIsConnectServer()) {
            if (horizontal) {
                if (htbMic.isEnabled() && !htbMic.isChecked()) {
                    htbMic.performClick();
                    tbVoice.setEnabled(false);
                }
            } else {
                if (tbMic.isEnabled() && !tbMic.isChecked()) {
                    tbMic.performClick();
                    tbVoice.setEnabled(false);
                }
            }
            try {
                DP.DPMsg dpMsg = new DP.DPMsg(409, System.currentTimeMillis(), MsgPackUtils.pack(3));
                byte action = MsgpackMsg.MsgForwardDP.getAction(0, 2);
                DPManager.get().forwordDP(dev.cid, action, dpMsg);
                ToastUtil.showToast(this, getString(R.string.Instructions_Sent));
            } catch (IOException e) {

            }

        } else {
            ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
        }
    }

    /**
     * Matches the clicked view by reference against each menu field; menu fields that were never
     * created are null and cannot match a clicked view, and any other view is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == this.ringImg) {
            onRingClick();
        } else if (v == shareTv) {
            shareDev();
        } else if (v == ossTv) {
            openOss();
        } else if (v == historyVideo) {
            playHistory();
        } else if (v == safeProtectLayout) {
            safe();
        } else if (v == mRockerMenu) {
            showRockerControllerView();
        } else if (v == this.kaoqinMenu) {
            ARouter.getInstance().build("/home/kaoqincontrol").withString("cid", dev.cid).withString("alias", dev.alias).navigation();
        } else if (v == this.accessMenu) {
            ARouter.getInstance().build("/home/accessrecord").withString("cid", dev.cid).withString("alias", dev.alias).navigation();
        } else if (v == faceMenu) {
            Intent intent = new Intent(this, FaceManagerActivity.class);
            startActivity(intent);
            faceMenuDot.setVisibility(View.GONE);
            PreferenceUtil.setHasNewRegister(this, dev.cid, false);
        } else if (v == languageMenu) {//设置设备语言的页面
            Intent intent = new Intent(this, SetDevLanActivity.class);
            intent.putExtra("cid", dev.cid);
            startActivity(intent);
        } else if (v == volumeMenu) {
            Intent intent = new Intent(this, SetDevVolumeActivity.class);
            intent.putExtra("cid", dev.cid);
            startActivity(intent);
        }
    }

    // 录音权限检查：已授权直接开麦，需要解释时弹框，否则请求权限
    static void audioRecordPermissionGrant_MicWithCheck(PlayerVideoActivity activity) {
        String[] permissions = PERMISSION_AUDIORECORDPERMISSIONGRANT_MIC;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.audioRecordPermissionGrant_Mic();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            // The rationale dialog receives a request object that can re-ask for the permission or
            // report a denial.
            activity.audioRecordPermissionRational(new AudioRecordPermissionGrant_MicPermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_AUDIORECORDPERMISSIONGRANT_MIC);
        }
    }

    /**
     * Permission request handed to the rationale dialog; it holds the activity weakly and does
     * nothing once the activity is gone.
     */
    private static final class AudioRecordPermissionGrant_MicPermissionRequest implements PermissionRequest {
        private final WeakReference<PlayerVideoActivity> weakTarget;

        private AudioRecordPermissionGrant_MicPermissionRequest(PlayerVideoActivity activity) {
            weakTarget = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // proceed asks the system for the mic permission with the same request code that
            // onRequestPermissionsResult checks.
            PlayerVideoActivity activity = weakTarget.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIORECORDPERMISSIONGRANT_MIC,
                    REQUEST_AUDIORECORDPERMISSIONGRANT_MIC);
        }

        @Override
        public void cancel() {
            // cancel shows the denial dialog instead of asking.
            PlayerVideoActivity activity = weakTarget.get();
            if (activity == null) return;
            activity.audioRecordPermissionDenied();
        }
    }
}
