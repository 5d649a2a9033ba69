/*
 * Runs an incoming doorbell call screen. showCall runs on create and again on every new intent: it
 * reads the cid, fills in the name, time and picture, starts ringing and restarts a 30 s timer on
 * the main thread that finishes the screen. Answering or hanging up also finishes it. onDestroy is
 * the one place that stops the timer, sound, vibration and animation, so every way out goes
 * through the same cleanup.
 */
package com.talririo.smartcall.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.push.PushServerUtils;
import com.talririo.smartcall.widget.DoorbellCallView;
import com.lordario.SLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Incoming doorbell call (a visitor pressed the bell): rings or vibrates, shows the bell's name,
 * the press time and the visitor picture (extra cover_url), and closes itself after 30 s unless
 * answered or hung up. Answering opens the bell's live view. With IS_ACTIVE_CHECK_BELL (the user
 * looks in without a press) it goes straight to the live view.
 */
public class DoorBellCalledActivity extends RootActivity {
    /**
     * 30 × 1000 = 30000 ms.
     */
    private static final long CALLING_TIME_OUT = 30 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the same Runnable can be removed and posted again for each press.
     */
    private final Runnable timeout = this::finish;
    private DoorbellCallView callView;
    private TextView tvName;
    private TextView tvTime;
    private ImageView ivCover;
    private MediaPlayer player;
    private Vibrator vibrator;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears everything still queued on PushServerUtils' handler as soon as the call screen
        // opens.
        PushServerUtils.getHandler().removeCallbacksAndMessages(null);
        // These flags keep the screen on and let the call show over the lock screen, waking the
        // display if needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_doorbell_called);
        callView = findViewById(R.id.doorbell_call_view);
        tvName = findViewById(R.id.tv_device_name);
        tvTime = findViewById(R.id.tv_bell_time);
        ivCover = findViewById(R.id.iv_cover);
        // Answer opens the live view and then finishes. finish leads to onDestroy, which stops the
        // ring and the timer.
        findViewById(R.id.iv_answer).setOnClickListener(v -> {
            toLivePage();
            finish();
        });
        findViewById(R.id.iv_hang_up).setOnClickListener(v -> finish());
        callView.startAnimations();
        showCall(getIntent());
    }

    /** Another press while the screen is up (the activity is single-top). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCall(intent);
    }

    private void showCall(Intent intent) {
        // The cid is replaced on each new intent, so a press from another bell moves the screen to
        // that bell. An intent without a cid closes the screen.
        cid = intent.getStringExtra("CIDINFO");
        if (TextUtils.isEmpty(cid)) {
            finish();
            return;
        }
        // In look-in mode nothing rings and no timeout is posted, because the screen closes right
        // away.
        if (intent.getBooleanExtra("IS_ACTIVE_CHECK_BELL", false)) {
            toLivePage();
            finish();
            return;
        }
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        tvName.setText(dev != null ? dev.getFinalAlias() : cid);
        // The time is 0 when the extra is missing.
        long bellTime = intent.getLongExtra("DOOR_BELL_TIME", 0);
        // the device reports seconds
        Date time = new Date(bellTime > 0 ? bellTime * 1000 : System.currentTimeMillis());
        // The time is formatted as 24-hour HH:mm:ss in the device's default locale. For example, a
        // bell time of 1000 s becomes new Date(1000000 ms); a time of 0 or less shows the current
        // time.
        tvTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time));
        String cover = intent.getStringExtra("cover_url");
        // Without a cover_url the ImageView keeps its earlier picture, which may come from a
        // previous press.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).into(ivCover);
        }
        ring();
        // Removing the timeout before posting it again restarts the 30 s from the latest press.
        // Without this, an older timeout could close the screen early.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, CALLING_TIME_OUT);
    }

    /** Vibrates in vibrate mode, loops the bell sound in normal mode, keeps quiet when silent. */
    private void ring() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            // The Vibrator is kept in a field so onDestroy can cancel it.
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // The pattern waits 100 ms, vibrates 1000 ms, waits 100 ms and vibrates 1000 ms.
                // Repeat index 2 loops from the third element, so vibration goes on until cancel
                // is called in onDestroy.
                vibrator.vibrate(new long[]{100, 1000, 100, 1000}, 2);
            }
        } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
            // One player is created and kept for later presses. Since it loops, the isPlaying
            // check stops a second press from restarting it.
            if (player == null) {
                player = MediaPlayer.create(this, R.raw.doorbell_called);
                // If MediaPlayer.create returns null, the ring stays silent and no player is kept.
                if (player == null) return;
                player.setLooping(true);
            }
            if (!player.isPlaying()) player.start();
        }
        SLog.d("doorbell ringing: " + cid);
    }

    private void toLivePage() {
        startActivity(new Intent(this, PlayerVideoActivity.class)
                .putExtra("calltype", "doorbell")
                .putExtra("CIDINFO", cid));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timeout is removed so the posted finish cannot run after the activity is gone.
        handler.removeCallbacks(timeout);
        if (callView != null) callView.stopAnimations();
        // The player is stopped before it is released. It is then set to null so nothing uses the
        // released player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (vibrator != null) vibrator.cancel();
    }
}
