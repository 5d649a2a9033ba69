/*
 * Turns the headset-plug broadcast into on/off callbacks for one listener; startListen registers a
 * receiver on the given context and stopListen removes it.
 */
package com.talririo.smartcall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches wired headsets being plugged in and out (ACTION_HEADSET_PLUG, "state" 1 or 0) between
 * startListen and stopListen.
 */
public class HeadsetPlugObserver {
    private final Context context;
    private OnHeadsetPlugListener listener;
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Broadcasts without the state extra are ignored, as are all broadcasts while no
            // listener is set.
            if (listener == null || !intent.hasExtra("state")) return;
            // Any state other than 1 counts as unplugged.
            if (intent.getIntExtra("state", 0) == 1) {
                listener.onHeadsetPlugOn();
            } else {
                listener.onHeadsetPlugOff();
            }
        }
    };

    public HeadsetPlugObserver(Context context) {
        this.context = context;
    }

    public void setHeadsetPlugListener(OnHeadsetPlugListener listener) {
        this.listener = listener;
    }

    /**
     * The sticky broadcast reports the current state right away.
     */
    public void startListen() {
        if (listening) return;
        context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        listening = true;
    }

    public void stopListen() {
        if (!listening) return;
        context.unregisterReceiver(receiver);
        listening = false;
    }

    public interface OnHeadsetPlugListener {
        void onHeadsetPlugOn();

        void onHeadsetPlugOff();
    }
}
