/*
 * Shows an incoming doorbell call over the lock screen, rings or vibrates according to the ringer
 * mode, and closes itself after 30 seconds if nobody answers. onCreate reads the call's ids from
 * the launching intent and finishes at once when either id is empty. onStart then starts the alert
 * and posts the timeout message to InnerHandler. Answering opens one of two video players, chosen
 * by the os extra. Both buttons finish the activity, and onDestroy stops the sound and the
 * vibration.
 */
package com.talririo.smartcall.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.TOCOPlayerVideoActivity;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.push.PushServerUtils;
import com.lordario.SLog;

import java.lang.ref.WeakReference;

public class ToseeDoorbellCallActivity extends RootActivity {

    /**
     * 30 * 1000 = 30000 ms, the time the call rings before InnerHandler finishes the activity.
     */
    private static final long CALLING_TIME_OUT = 30*1000;
    private MediaPlayer mPlayer;
    private Vibrator vibrator;
    private AudioManager audioManager;
    protected static final int HANDLER_PLAYSOUND_30S = 3;
    private static InnerHandler innerHandler;
    private String cid;
    private String did;
    TextView deviceNameTv;
    /**
     * Taken from the "os" extra, 0 when absent; it only decides which player toLivePage opens.
     */
    private int os;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing null clears every pending callback and message on the push handler before this
        // screen shows.
        PushServerUtils.getHandler().removeCallbacksAndMessages(null);
        // These flags turn the screen on, keep it on, and show the call above the keyguard, so it
        // can be answered from a locked phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_tosee_doorbell_call);
        deviceNameTv = findViewById(R.id.device_name_tv);

        findViewById(R.id.hung_up_iv).setOnClickListener(this::onViewClicked);
        findViewById(R.id.answer_iv).setOnClickListener(this::onViewClicked);


        // Must run after deviceNameTv is found, because it writes the device name into that view.
        getIntentData(getIntent());

        innerHandler = new InnerHandler(this);


        // Both ids are needed to open a player, so a call missing either one is dropped.
        if(TextUtils.isEmpty(cid) || TextUtils.isEmpty(did)){
            finish();
            return;
        }

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Reaches the activity through a weak reference and does nothing once that reference has been
     * cleared.
     */
    class InnerHandler extends Handler {
        WeakReference<ToseeDoorbellCallActivity> activityWeakReference;

        InnerHandler(ToseeDoorbellCallActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ToseeDoorbellCallActivity mActivity = activityWeakReference.get();
            if (mActivity == null) return;

            // Only the timeout message is handled, and it ends the call screen.
            if (msg.what == HANDLER_PLAYSOUND_30S) {
                mActivity.finish();
                return;
            }

        }
    }

    private void getIntentData(Intent intent) {

        cid = intent.getStringExtra("CIDINFO");
        did = intent.getStringExtra("did");
        os = intent.getIntExtra("os",0);
        String devName = intent.getStringExtra("devname");
        if(!TextUtils.isEmpty(devName)){
            deviceNameTv.setText(devName);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the alert resumes when the screen comes back to the foreground.
        playCalledSound();
    }

    /**
     * Values 1663, 1665 and 1010 open TOCOPlayerVideoActivity with "did" and "cid". Any other os,
     * including the default 0, opens PlayerVideoActivity with the cid under "CIDINFO" and calltype
     * "doorbell".
     */
    private void toLivePage() {
        // these platform codes are answered in the TOCO player
        if (os == 1663 || os == 1665 || os == 1010) {
            startActivity(new Intent(this, TOCOPlayerVideoActivity.class)
                    .putExtra("did", did)
                    .putExtra("cid", cid));
        } else {
            startActivity(new Intent(this, PlayerVideoActivity.class)
                    .putExtra("calltype", "doorbell")
                    .putExtra("CIDINFO", cid));
        }
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.answer_iv) {
            toLivePage();
        }

        // Both hang-up and answer end this screen; answering has already started the player.
        finish();
    }

    protected void playCalledSound() {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int currentMode = audioManager.getRingerMode();
        // Vibrate mode vibrates and normal mode plays the looping ringtone. Silent mode gives
        // neither, though the timeout is still posted.
        if (currentMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrator = (Vibrator) ToseeDoorbellCallActivity.this.getSystemService(ToseeDoorbellCallActivity.this.VIBRATOR_SERVICE);
            long[] pattern = {100, 1000, 100, 1000}; // OFF/ON/OFF/ON...
            if (vibrator.hasVibrator()) {
                // Repeat index 2 plays the whole pattern once, then loops from index 2 (100 ms
                // off, 1000 ms on) until cancel is called.
                vibrator.vibrate(pattern, 2);
            }
        } else if (currentMode == AudioManager.RINGER_MODE_NORMAL) {
            // The player is made once and reused, and a later start does not restart a sound that
            // is already playing.
            if (mPlayer == null) {
                mPlayer = MediaPlayer.create(ToseeDoorbellCallActivity.this, R.raw.doorbell_called);
                mPlayer.setLooping(true);
            }
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
        innerHandler.sendEmptyMessageDelayed(HANDLER_PLAYSOUND_30S, CALLING_TIME_OUT);
        SLog.d("playCalledSound");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels vibration so the alert stops together with the screen.
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }

    }
}
