/*
 * Starts the app's shared services in a set order and keeps static access points for the rest of
 * the code. attachBaseContext fills the context holder first. onCreate then sets up logging, the
 * optional ObjectBox store, the image loader and routing, and restores the saved ad list. Most
 * static helpers pass through to the AppConnector singleton for sending, login state, error codes
 * and logout, and one dialog resets the task back to the login screen.
 */
package com.talririo.smartcall.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talririo.smart.plugin.PluginRoutes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordario.SLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talririo.ad.AdInfo;
import com.talririo.smart.base.utils.AppContext;
import com.talririo.smartcall.MyObjectBox;

import io.objectbox.BoxStore;
import com.talririo.smartcall.activity.SmartCall;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PreferenceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Application. It sets the context holders, the log folder, the ObjectBox store, the image
 * loader and the router, and reloads the ad list; its statics are the app-wide entry points to the
 * cloud session (AppConnector).
 */
public class MyApp extends Application {

    private static final String PREF_NAME = "config_pref";
    private static final String KEY_APP_UPDATE_URL = "KEY_APP_UPDATE_URL";

    /** The ad configuration by page (written by AdTool, kept in prefs between runs). */
    public static List<AdInfo> ads = new CopyOnWriteArrayList<>();

    /**
     * Null when building the store failed; boxStore then returns that null to its callers.
     */
    private static BoxStore sBoxStore;

    /** Whether the native player library started (set by JniPlayCallbackManager). */
    public static boolean isNativeInit = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // First: the content provider's start task runs before onCreate and reads ContextUtils.
        AppContext.INSTANCE.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging comes first so the later setup steps can record their failures in the log folder
        // under the app's root path.
        SLog.init("JFG").logDir(PathGetter.getRootPath(this) + "log/");
        try {
            sBoxStore = MyObjectBox.builder().androidContext(this).buildDefault();
        } catch (Throwable e) {
            // The store's native library exists for x86-64 only; elsewhere only its users lose out.
            SLog.e("ObjectBox store not available: " + e);
        }
        // The memory cache may take 13 percent of the app's maximum memory, and the disk cache 50
        // * 1024 * 1024 = 52,428,800 bytes.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .build());
        try {
            // Routes are registered before ARouter.init; a failure in either is only logged, so
            // the app still starts without routing.
            PluginRoutes.register();
            ARouter.init(this);
        } catch (Exception e) {
            SLog.e("ARouter init failed: " + e);
        }
        loadAds();
    }

    private static void loadAds() {
        // Nothing is saved on a first run, so the list stays empty.
        String json = PreferenceUtil.getADConfig();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<AdInfo> saved = new Gson().fromJson(json, new TypeToken<List<AdInfo>>() {
            }.getType());
            // A null parse result or bad JSON keeps the current list; only a successful parse
            // replaces it completely.
            if (saved != null) {
                ads.clear();
                ads.addAll(saved);
            }
        } catch (Exception e) {
            SLog.e("bad saved ad config: " + e);
        }
    }

    /**
     * The default ObjectBox store, or null where it could not be built (BoxStore.getDefault() throws then).
     */
    public static BoxStore boxStore() {
        return sBoxStore;
    }

    public static Context getContext() {
        return AppContext.INSTANCE.getContext();
    }

    /**
     * Sends a packed request on the cloud session; it waits in the outbox while the session is down.
     */
    public static void wsRequest(byte[] bytes) {
        AppConnector.getInstance().checkSessionAndSendBytes(bytes);
    }

    public static boolean getIsLogin() {
        return AppConnector.getInstance().isSessionAvailable();
    }

    /**
     * The last session error code, shown as "(-code)" in the no-network messages.
     */
    public static int getMsgID() {
        return AppConnector.getInstance().getReportedErrorCode();
    }

    /**
     * The Wi-Fi the phone was on before it joined a camera's hotspot (saved by the binding scan).
     */
    public static WifiInfo getConnectNet() {
        return MyService.getConectctNet();
    }

    /**
     * Keeps the app-upgrade address that the login reply carries.
     */
    public static void setUpdateUrl(Context context, String url) {
        // A null address is stored as an empty string, and apply writes in the background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_APP_UPDATE_URL, url == null ? "" : url).apply();
    }

    /**
     * Ends the login: tells the server, stops the automatic re-login and clears the saved session.
     */
    public static void logout(Context context) {
        AppConnector connector = AppConnector.getInstance();
        // The server is told before the local session is cleared and the automatic re-login stops.
        connector.logoutFromServer();
        connector.logout();
        SLog.i("logout from " + context.getClass().getSimpleName());
    }

    /**
     * A notice that can only be confirmed; OK closes every screen and opens the login screen.
     */
    public static void showForceNotifyDialog(Activity activity, String msg) {
        // A finishing activity cannot show a dialog, so the notice is simply dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        NotifyDialog dialog = new NotifyDialog(activity);
        dialog.hideNegButton();
        // Neither Back nor a tap outside closes the dialog; only OK does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(msg, v -> {
            dialog.dismiss();
            // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task, and any tracked
            // screens still open apart from it are then finished through AppManager.
            activity.startActivity(new Intent(activity, SmartCall.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            AppManager.getAppManager().finishAllOtherActivity(SmartCall.class);
        }, null);
    }
}
