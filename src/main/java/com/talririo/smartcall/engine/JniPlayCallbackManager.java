/*
 * Keeps one process-wide manager that starts the JniPlay native library once, in the main process
 * only, and passes integer messages with byte-array cookies to registered callbacks. getInstance
 * builds the singleton and then calls ensureLoaded, which hands that instance to NativeInit.
 * Listeners live in a copy-on-write list shared by registration and dispatch.
 */
package com.talririo.smartcall.engine;

import android.app.Application;
import android.content.ContextWrapper;

import com.talririo.publicApi.JniPlay;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class JniPlayCallbackManager extends ContextWrapper {

    private static final String TAG = "JniPlayCallbackManager";

    private static JniPlayCallbackManager sInstance = null;

    public static JniPlayCallbackManager getInstance() {
        if (sInstance == null) {
            synchronized (JniPlayCallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new JniPlayCallbackManager();
                }
            }
        }
        // Runs on every call, not only the first, and returns at once after the native flag is
        // set.
        ensureLoaded();
        return sInstance;
    }

    public static void ensureLoaded() {
        if (!JniPlay.sNativeLibraryInited) {
            synchronized (JniPlay.class) {
                if (!JniPlay.sNativeLibraryInited) {
                    try {
                        if (Utils.isInMainProcess((Application) ContextUtils.getContext())) {
                            SLog.i("JniPlay:initNative start ");
                            // The flag is set before NativeInit, so an init that throws is logged
                            // but not retried. In other processes the flag stays false, so each
                            // later call checks the process again.
                            JniPlay.sNativeLibraryInited = true;
                            MyApp.isNativeInit = JniPlay.NativeInit(sInstance, false,
                                    PathGetter.getRootPath(ContextUtils.getContext()));
                            JniPlay.SetDefaultOutputVolumeScale(3f);
                            JniPlay.EnableLog(true);
                        } else {

                            MyApp.isNativeInit = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.e("NativeInit error:" + e.getMessage());
                    }
                    SLog.i("JniPlayNativeInit should only init once duration application lifecycle." +
                            "init success:" + MyApp.isNativeInit);
                }
            }
        }
    }

    private JniPlayCallbackManager() {
        // Wraps the context from ContextUtils so the manager itself can be the Context given to
        // NativeInit.
        super(ContextUtils.getContext());
    }

    private CopyOnWriteArrayList<Callback> mJniPlayListeners =
            new CopyOnWriteArrayList<Callback>();

    // Dispatches a message to every registered callback.
    private void handleMsg(int msg, byte[] cookie) {
        // The loop reads a snapshot, so callbacks may add or remove listeners during dispatch.
        // Each call is guarded, so one throwing listener does not stop the rest.
        for (Callback listener : mJniPlayListeners) {
            try {
                listener.handleMsg(msg, cookie);
            } catch (Exception e) {
                SLog.e(e.getMessage());
            }
        }
    }

    /**
     * @should add a Listener to the listeners.
     */
    public void addJniPlayCallback(Callback listener) {
        // Registering the same listener twice has no effect.
        mJniPlayListeners.addIfAbsent(listener);
    }

    /**
     * @should Remove a Listener from the listeners.
     */
    public void removeJniPlayCallback(Callback listener) {
        mJniPlayListeners.remove(listener);
    }

    public interface Callback {

        void handleMsg(int msg, byte[] cookie);
    }
}
