/*
 * A static registry of SupportCallback listeners plus a main-thread dispatcher. The registry works
 * whether or not the service is running. The Service itself only asks to be restarted and refuses
 * binding.
 */
package com.talririo.smartcall.activity.websupport;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens that wait for WebSupport replies. MyService hands each reply to
 * {@link #onMessageBack}, which passes it on to every registered callback on the main thread.
 */
public class SupportService extends Service {

    /**
     * Static, so registrations do not depend on a service instance. Copy-on-write, so a callback
     * can add or remove listeners while a dispatch loop is iterating.
     */
    private static final CopyOnWriteArrayList<SupportCallback> sCallbacks = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void addSupportCallBack(SupportCallback callback) {
        if (callback != null) {
            // addIfAbsent makes a screen that registers twice still get each reply once; null is
            // ignored.
            sCallbacks.addIfAbsent(callback);
        }
    }

    public static void removeSupportCallback(SupportCallback callback) {
        sCallbacks.remove(callback);
    }

    public static void onMessageBack(int msgId, int errorCode, String data) {
        // Dispatch is always posted, even from the main thread. A callback removed before the post
        // runs is not called.
        sMainHandler.post(() -> {
            for (SupportCallback callback : sCallbacks) {
                callback.onMessageBack(msgId, errorCode, data);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
