/*
 * Works as a startup hook rather than a data source: it records when the process started and then
 * runs the app's singleton initializations on a worker thread from ThreadPoolUtils. All five data
 * methods do nothing and return 0 or null. After setup, the provider registers itself with
 * AppBackgroundChecker and calls its own foreground handler once. Whenever the app comes to the
 * foreground, that handler starts MyService and SupportService if either is not running.
 * Configuration changes reload the message type map and the area list.
 */
package com.talririo.smartcall.engine;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talririo.publicApi.JniPlay;
import com.talririo.smartcall.activity.websupport.SupportService;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.AppBackgroundChecker;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.AreaListUtils;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MsgTypeMap;
import com.talririo.smartcall.utils.NetworkMonitor;
import com.talririo.smartcall.utils.NetworkShakeRepeater;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.Utils;

import io.objectbox.BoxStore;

public class SdkInitializerProvider extends ContentProvider implements AppBackgroundChecker.AppBackgroundListener {
    private static final String TAG = "JFG";
    private Application mApplication;
    private BoxStore boxStore;
    /**
     * Stays 0 until onCreate runs, and it is set on the thread that creates the provider, before
     * any of the background setup starts.
     */
    public static long sAppStartedTimeInMillis = 0;

    @Override
    public boolean onCreate() {
        sAppStartedTimeInMillis = System.currentTimeMillis();
        Log.e(TAG, "ContentProvider 初始化:");
        // onCreate returns without waiting for these steps, and they run in the order written on
        // one pool thread.
        ThreadPoolUtils.execute(() -> {
            // mApplication must be assigned before the listener is registered, because
            // onAppBackgroundStateChanged dereferences it.
            mApplication = (Application) getContext().getApplicationContext();
            AppBackgroundChecker.getInstance().init(mApplication);
            AppBackgroundChecker.getInstance().addAppBackgroundListener(this);
            NetworkMonitor.getInstance().initNetworkMonitor(mApplication);
            AppMsgManager.getInstance().initAppMsgManager();
            DevicePropsManager.getInstance().restore();
            NetworkShakeRepeater.getInstance().initShakeRepeater();
            CallbackManager.getInstance().initCallbackManager();
            OssHelper.ensureLoaded();
            AppNotificationManager.getInstance().initNotificationManager();
            JniPlay.SetHttpRoot(PathGetter.getUpgradePath());
            OEMConf.LoadConf(mApplication);
            AreaListUtils.loadResource();
            // Treats startup as entering the foreground, so both services are started once even
            // before any background change is reported.
            onAppBackgroundStateChanged(false);
        });
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both lookups are rebuilt so they follow the new configuration, in the same way
        // AreaListUtils is first loaded during startup.
        MsgTypeMap.onConfigurationChanged();
        AreaListUtils.loadResource();
    }

    @Override
    public void onAppBackgroundStateChanged(boolean inBackground) {
        Log.e(TAG, "onAppBackgroundStateChanged: " + inBackground);
        if (!inBackground) {
            // The check goes by class name, so a service that is already running is never started
            // twice.
            if (!Utils.isServerRunning(mApplication, MyService.class.getName())) {
                try {
                    Log.i(TAG, "onAppBackgroundStateChanged: MyService is not running ,restart it!");
                    // Any exception from startService is swallowed, so a failure here does not
                    // stop the SupportService check below.
                    mApplication.startService(new Intent(mApplication, MyService.class));
                } catch (Exception e) {
                }
            }
            if (!Utils.isServerRunning(mApplication, SupportService.class.getName())) {
                try {
                    Log.i(TAG, "onAppBackgroundStateChanged: SupportService is not running ,restart it!");
                    Intent intent = new Intent();
                    // The component is addressed by an explicit package name plus this class name,
                    // rather than through a class-based Intent like MyService.
                    intent.setClassName("com.talririo.jiafeigou", SupportService.class.getName());
                    mApplication.startService(intent);
                } catch (Exception e) {
                }
            }
        }
    }
}
