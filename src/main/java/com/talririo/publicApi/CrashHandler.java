/*
 * A lazily created singleton that, once init runs, becomes the default uncaught-exception handler
 * and remembers the previous one to pass crashes along.
 */
package com.talririo.publicApi;

import android.content.Context;

import com.lordario.SLog;

/**
 * Default uncaught-exception handler: writes the crash to the app log (SLog, which also keeps the
 * log file) and then hands the exception on to the handler that was installed before, so the
 * process still ends the usual way.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        mContext = context;
    }

    /**
     * The context may be null; init supplies it.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // they pass.
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    public void init(Context context) {
        // Any earlier context, including a null one from getInstance, is replaced by the
        // application context.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed once: a second init must not make the handler chain to itself.
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging failures are swallowed so that the hand-off below still happens.
        try {
            SLog.e(throwable, "crash in thread " + thread.getName() + " ("
                    + (mContext == null ? "" : mContext.getPackageName()) + ")");
        } catch (Throwable ignored) {
        }
        // When no handler was installed before init, nothing is called after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
