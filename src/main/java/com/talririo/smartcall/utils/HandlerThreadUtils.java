/*
 * The worker thread starts in the static block when the class is first used. All posted jobs run
 * on it one at a time in queue order, so a slow job delays every later one.
 */
package com.talririo.smartcall.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One shared background HandlerThread for short app-wide jobs, plus a handler on the main thread.
 */
public class HandlerThreadUtils {

    private static final HandlerThread sHandlerThread;

    public static final Handler mHandler;

    public static final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    static {
        sHandlerThread = new HandlerThread("HandlerThreadUtils");
        // The thread must be started before getLooper, which waits for the looper and returns null
        // for a thread that was never started.
        sHandlerThread.start();
        mHandler = new Handler(sHandlerThread.getLooper());
    }

    public static void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public static void postAtFrontOfQueue(Runnable runnable) {
        mHandler.postAtFrontOfQueue(runnable);
    }

    public static void postToMain(Runnable runnable) {
        mMainThreadHandler.post(runnable);
    }
}
