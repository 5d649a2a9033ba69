/*
 * Screen that plays one cloud recording or warning-message clip and wires its controls to the
 * presenter. onCreate binds the views and clicks, then builds the presenter and calls init, which
 * calls back into initVIew and later palyUrl. A one-second runnable, restarted in onResume, copies
 * the player's position and length into the seek bar and time text, and releasing the bar seeks
 * the player. Orientation follows the sensor once playback has started, until the fullscreen
 * button is used. Configuration changes then slide the title and bottom bars and switch to
 * immersive system UI. onDestroy stops the handler, the sensor listener, the player and the
 * presenter.
 */
package com.talririo.smartcall.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.TimeUtils;
import com.talririo.smartcall.widget.SmartPlayer;
import com.lordario.SLog;

public class CloudVideoPlayerActivity extends RootActivity implements VideoPlayerContact.PlayerView,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {


    FrameLayout videoPlayerContainer;
    SmartPlayer smartPlayer;
    SeekBar videoPlayerProgressBar;
    TextView videoPlayerTitle;
    CheckedTextView videoPlayButton;
    CheckedTextView videoPlaySpeaker;
    CheckedTextView videoPlayFullScreen;
    TextView videoPlayerTimeText;
    RelativeLayout cloudVideoTitleContainer;
    ViewGroup cloudVideoBottomContainer;
    ImageView closeIv;

    /**
     * Read and written only by performSlideMenuAction; hiddenBar decides from the bars'
     * translation instead.
     */
    private boolean isOptionMenuShowing = true;

    /**
     * Slide time in milliseconds for performSlideMenuAction; hiddenBar uses its own literal 250.
     */
    private long SLIDE_DURATION = 250;


    private boolean isLand = false;

    private Handler handler = new Handler();

    /**
     * Becomes true on the first playing state and never resets; until then the orientation
     * listener ignores the sensor.
     */
    private boolean isPlayingStart = false;

    private String cid;

    /**
     * True for warning messages. It lets a tap on the video move the bars in portrait and keeps
     * the close button hidden after rotation.
     */
    private boolean verticalCanhidenVideoBar = false;

    private CloudPlayerPrecent cloudPlayerPrecent;

    public static final String VIDEO_TYPE = "video_type";

    /**
     * The presenter reads these from the VIDEO_TYPE extra, and a missing extra means CLOUD_VIDEO.
     */
    public static final int CLOUD_VIDEO = 0;
    public static final int WARN_MESSAGE = 1;
    /**
     * Set in initVIew. With 1, the close button opens PlayerVideoActivity for the same cid; with
     * anything else it calls finishAllOtherActivity with MyVideos.
     */
    private int from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cid = getIntent().getStringExtra("cid");
        setContentView(R.layout.activity_cloud_video_player);
        videoPlayerContainer = (FrameLayout) findViewById(R.id.video_player_container);
        smartPlayer = (SmartPlayer) findViewById(R.id.smart_player);
        videoPlayerProgressBar = (SeekBar) findViewById(R.id.progress_bar);
        videoPlayerTitle = (TextView) findViewById(R.id.text);
        videoPlayButton = (CheckedTextView) findViewById(R.id.play_btn);
        videoPlaySpeaker = (CheckedTextView) findViewById(R.id.speaker);
        videoPlayFullScreen = (CheckedTextView) findViewById(R.id.fullscreen);
        videoPlayerTimeText = (TextView) findViewById(R.id.video_play_time_text);
        cloudVideoTitleContainer = (RelativeLayout) findViewById(R.id.nav_title);
        cloudVideoBottomContainer = (ViewGroup) findViewById(R.id.bottom_menu_container);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        // The download button logs an analytics event, then asks the presenter to copy the played
        // file to DCIM.
        findViewById(R.id.download).setOnClickListener(v -> {
            MtaManager.trackCustomEvent(CloudVideoPlayerActivity.this, "CloudStorage_Video",
                    "Cloudstorage_Download_Video");
            cloudPlayerPrecent.moveFileTo();
        });
        findViewById(R.id.back_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.close_iv).setOnClickListener(view -> {
            SLog.d("CloudVideoPlayerActivity,onCloseClicked");
            if (from == 1) {
                Intent intent = new Intent(this, PlayerVideoActivity.class);
                intent.putExtra("CIDINFO", this.cid);
                this.startActivity(intent);
            } else
                AppManager.getAppManager().finishAllOtherActivity(MyVideos.class);
        });
        findViewById(R.id.fullscreen).setOnClickListener(view -> {
            // Once set, sensor rotation is ignored until the screen is back in portrait, where
            // onConfigurationChanged clears it.
            clickToLand = true;
            SLog.d("CloudVideoPlayerActivity,onCloudFullScreenClicked");
            // Flips between requested landscape and portrait. If the requested value is anything
            // else, for example unspecified, the first tap requests landscape.
            setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        // Must follow every findViewById call, since init calls back into initVIew, which uses
        // closeIv and the player.
        cloudPlayerPrecent = new CloudPlayerPrecent(this);
        cloudPlayerPrecent.init(getIntent());
    }

    @Override
    public void initVIew(int videoType) {
        from = getIntent().getIntExtra("from", 0);
        if (videoType == WARN_MESSAGE) {
            closeIv.setVisibility(View.GONE);
            verticalCanhidenVideoBar = true;
        }
        initPlayer();
    }

    private void initPlayer() {
        videoPlayerProgressBar.setOnSeekBarChangeListener(this);
        smartPlayer.setOnVideoPlayingStateChangeListener(new SmartPlayer.OnVideoPlayingStateChangeListener() {
            @Override
            public void stateChange(boolean isPlaying) {
                videoPlayButton.setChecked(isPlaying);
                // Latches on the first playing event so the orientation listener can start acting.
                if (!isPlayingStart && isPlaying)
                    isPlayingStart = true;
            }
        });
        videoPlayButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The button is toggled by hand, and its new checked state picks start or pause.
                // The player's state callback then sets it to the real playing state.
                videoPlayButton.toggle();
                if (videoPlayButton.isChecked()) {
                    smartPlayer.startPlay();
                } else {
                    smartPlayer.pause();
                }
            }
        });
        smartPlayer.setStretchStyle(false);
        smartPlayer.setOnVideoScreenOnClick(new SmartPlayer.OnVideoScreenOnClick() {
            @Override
            public void onScreenOnClick(View v) {
                // Taps on the video move the bars only for warning messages or in landscape; a
                // portrait cloud video ignores them.
                if (verticalCanhidenVideoBar || isLand)
                    hiddenBar();
            }
        });
        smartPlayer.setDeviceOs(null, 0);
        smartPlayer.setIsShowComplete(false);

        startListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        smartPlayer.onResume(false);
        // Removing before posting keeps a single copy of the progress loop across repeated
        // resumes.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
        cloudPlayerPrecent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        smartPlayer.onPause();
        cloudPlayerPrecent.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the progress loop.
        handler.removeCallbacksAndMessages(null);
        if (mOrientationListener != null)
            mOrientationListener.disable();
        smartPlayer.onDestory();
        cloudPlayerPrecent.onDestory();

        // Stops bar animations that are still running when the screen is destroyed.
        cloudVideoTitleContainer.animate().cancel();
        cloudVideoBottomContainer.animate().cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        smartPlayer.onConfigurationChanged(newConfig.orientation, false);
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoPlayFullScreen.setChecked(isLand);
        if (isLand) {
            // Entering landscape hides the bars when they are showing (translation 0 or more);
            // hiddenBar then slides them out.
            if (cloudVideoTitleContainer.getTranslationY() >= 0) {
                hiddenBar();
            }
        } else {
            // Back in portrait the sensor is followed again, and hidden bars snap back at once
            // without animation.
            clickToLand = false;
            if (cloudVideoTitleContainer.getTranslationY() < 0) {
                cloudVideoTitleContainer.setTranslationY(0);
                cloudVideoBottomContainer.setTranslationY(0);
            }
        }
        // The close button shows only for a portrait cloud video.
        closeIv.setVisibility(verticalCanhidenVideoBar || isLand ? View.GONE : View.VISIBLE);
        // The argument is true in portrait, which restores visible system UI, and false in
        // landscape, which turns on the immersive flags.
        toggleSystemBarVisibility(!isLand);
    }


    /**
     * Toggles the bars over 250 ms. A negative title translation means hidden, so both return to
     * 0; otherwise the title moves up by its height and the bottom down by its height, e.g. 120 px
     * bars end at -120 and 120.
     */
    private void hiddenBar() {
        if (cloudVideoTitleContainer.getTranslationY() < 0) {
            cloudVideoTitleContainer.animate().translationY(0).setDuration(250).start();
            cloudVideoBottomContainer.animate().translationY(0).setDuration(250).start();
        } else {
            cloudVideoTitleContainer.animate().translationY(-cloudVideoTitleContainer.getMeasuredHeight()).setDuration(250).start();
            cloudVideoBottomContainer.animate().translationY(cloudVideoBottomContainer.getMeasuredHeight()).setDuration(250).start();
        }
    }

    /**
     * Polls the player every 1000 ms and updates only when total > 0. For example, total 65000 and
     * current 5000 set max 65000 and progress 5000, and the text shows both through
     * TimeUtils.getMM_SS.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            long total = 0L;
            long current = 0L;
            if (smartPlayer != null) {
                total = smartPlayer.getVideoLength();
                current = smartPlayer.getCurrentPosition();
                if (total > 0) {
                    videoPlayerProgressBar.setMax((int) total);
                    videoPlayerProgressBar.setProgress((int) current);
                    String cur = TimeUtils.getMM_SS(current);
                    String totl = TimeUtils.getMM_SS(total);
                    videoPlayerTimeText.setText(String.format("%s/%s", cur, totl));
                }
            }
            // Rescheduled even when the player is null or the length is 0, so polling continues
            // until onResume or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the finger lifts, to the bar's progress, which is in the units
        // getVideoLength returns.
        if (smartPlayer != null)
            smartPlayer.seekTo(seekBar.getProgress());
    }

    @Override
    public void onClick(View v) {
        SLog.d("SurfaceView 已被点击");
        performSlideMenuAction(!isOptionMenuShowing);
    }

    /**
     * Unlike hiddenBar, this leaves one pixel of each bar on screen: a 120 px title goes to -119
     * and a 120 px bottom bar to 119. A later hiddenBar still treats the bars as hidden.
     */
    private void performSlideMenuAction(boolean enterState) {
        this.isOptionMenuShowing = enterState;
        if (enterState) {
            cloudVideoTitleContainer.animate().translationY(0).setDuration(SLIDE_DURATION).start();
            cloudVideoBottomContainer.animate().translationY(0).setDuration(SLIDE_DURATION).start();
        } else {
            cloudVideoTitleContainer.animate().translationY(-cloudVideoTitleContainer.getMeasuredHeight() + 1).setDuration(SLIDE_DURATION).start();
            cloudVideoBottomContainer.animate().translationY(cloudVideoBottomContainer.getMeasuredHeight() - 1).setDuration(SLIDE_DURATION).start();
        }
    }

    protected void toggleSystemBarVisibility(boolean fullScreen) {
        if (fullScreen) {
            // Flags are applied only on API 19 and above; older devices keep their system UI.
            if (Build.VERSION.SDK_INT >= 19) {
                videoPlayerContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                // Sticky immersive mode hides the status and navigation bars, and a swipe shows
                // them only briefly.
                videoPlayerContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

        }
    }

    private OrientationEventListener mOrientationListener; //屏幕方向改变监听器
    private boolean clickToLand;

    /**
     * The listener is created once per initPlayer call and stays enabled until onDestroy disables
     * it.
     */
    private final void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!isPlayingStart)
                    return;
                //点击全屏按钮后不再跟随传感器旋转
                if (clickToLand)
                    return;
                // Worked cases: rotation 10 or 340 counts as upright and requests portrait, and
                // 270 requests landscape. 31 to 229, 311 to 329, and -1 (device flat) change
                // nothing, which leaves dead zones between the two ranges.
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (((rotation >= 230) && (rotation <= 310))) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    public void palyUrl(String url, boolean isPlay) {
        // A null or empty URL is ignored; autoplay is set before the data source.
        if (!TextUtils.isEmpty(url)) {
            smartPlayer.setAutoPlay(isPlay);
            smartPlayer.setDatasourse(url);
        }
    }

    @Override
    public void setTitle(String str) {
        videoPlayerTitle.setText(str);
    }

    @Override
    public void toggleVerticalVideoBar() {
        // In landscape the bars stay as they are, so the presenter's delayed toggle has no effect.
        if (isLand)
            return;
        hiddenBar();
    }

    @Override
    public Context getContext() {
        return this;
    }

}
