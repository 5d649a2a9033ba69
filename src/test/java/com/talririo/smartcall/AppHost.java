package com.talririo.smartcall;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.talririo.smartcall.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CloudServer;

/**
 * What the phone does around the app in a test: the manifest's content providers started with the application,
 * and the stand-in cloud server (seeded from stubs/standin/seed.json) that the app's settings point at.
 */
public final class AppHost {

    public static final String ACCOUNT = "a@b";
    public static final String PASSWORD = "123";

    public final Context app = RuntimeEnvironment.getApplication();
    public final CloudServer server;
    public final int port;

    private AppHost(CloudServer server, int port) {
        this.server = server;
        this.port = port;
    }

    @SuppressWarnings("unchecked")
    public static AppHost start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo info : providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
            }
        }
        CloudServer server = CloudServer.fromFile("stubs/standin/seed.json");
        return new AppHost(server, server.start(0));
    }

    /**
     * Saves the server address and an account as the login screen does; the app connects on its next attempt.
     */
    public AppHost pointAppAtServer(String account, String password) {
        PreferenceUtil.setIP(app, "127.0.0.1");
        PreferenceUtil.setPort(app, port);
        PreferenceUtil.setBindingPhone(app, account);
        PreferenceUtil.setUnencodePSW(app, password);
        PreferenceUtil.setPSW(app, "");
        return this;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper (and with it the clock that the app's delayed retries wait on) until the condition holds.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
