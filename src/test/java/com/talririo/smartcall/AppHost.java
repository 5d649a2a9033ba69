/*
 * Gives tests one object that starts every server the app talks to and signs the app in. It then
 * plays the user and the phone by id names, texts and taps. Each user action ends in settle(),
 * which steps the phone, runs the main looper and keeps a hand-run activity stack in step with the
 * starts and finishes Robolectric recorded, passing results down as the phone would. waitFor()
 * repeats that while moving the looper's clock, so delayed work runs. start() must come first and
 * stop() after each test to close the servers; the HTTP client rewrite and the proxy selector are
 * process-wide and stay in place.
 */
package com.talririo.smartcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talririo.smartcall.utils.DownloadUtils;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import standin.CloudServer;
import standin.HttpStandIn;
import standin.LanDevice;
import standin.PushServer;

/**
 * What the phone does around the app under Robolectric: the manifest's content providers started with the
 * application, the stand-in cloud and HTTP servers (seeded from a data file) that the app's settings point at, and
 * a small activity stack that starts the activities the app asks for, delivers their results and goes back.
 */
public final class AppHost {

    /**
     * Read relative to the working directory, both by start() and by seedWith() as the text to
     * change.
     */
    public static final String SEED = "stubs/standin/seed.json";
    /**
     * The credentials startOnMainScreen() saves before it waits for the login.
     */
    public static final String ACCOUNT = "a@b";
    public static final String PASSWORD = "123";

    public final Context app = RuntimeEnvironment.getApplication();
    public final CloudServer server;
    public final HttpStandIn http;
    public final LanDevice lan;
    public final PhoneWifi phone;
    /** The TOCO push servers (UDP) that Tosee devices are subscribed at. */
    public final PushServer push = new PushServer();
    /**
     * The cloud server's port, returned by its start(0); pointAppAtServer() writes it into the
     * app's settings.
     */
    public final int port;

    /**
     * Activities started through this host, newest at the head, so peek() is the top; only
     * settle() and start() change it.
     */
    private final Deque<Started> stack = new ArrayDeque<>();

    /** The app's own HTTP client, before the host's mapping of the *.example hosts. */
    private static okhttp3.OkHttpClient appClient;

    /**
     * One stack entry. The controller drives the activity's lifecycle. The intent it was started
     * with is handed back, with the result, to the activity below. A request code of -1 means no
     * result is delivered.
     */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private AppHost(CloudServer server, HttpStandIn http, LanDevice lan, PhoneWifi phone, int port) {
        this.server = server;
        this.http = http;
        this.lan = lan;
        this.phone = phone;
        this.port = port;
    }

    /**
     * Uses the default data file.
     */
    public static AppHost start() throws Exception {
        return start(SEED);
    }

    /**
     * Starts the providers, the two servers and the LAN devices.
     */
    @SuppressWarnings("unchecked")
    public static AppHost start(String dataFile) throws Exception {
        // bindService to the app's own services creates the real service and hands its onBind binder to
        // onServiceConnected (posted to the main looper), as the phone does; Robolectric otherwise passes null.
        System.setProperty("robolectric.bindRealServices", "true");
        // The same application object as the instance field app, taken here because no instance
        // exists yet.
        Context app = RuntimeEnvironment.getApplication();
        // The phone is on the home Wi-Fi, at a loopback address of its own where the LAN devices listen too (runs side
        // by side don't share ports 10008 and 8998); the native library's HTTP server starts on it with the providers.
        String address = "127.0." + (1 + new java.util.Random().nextInt(250)) + "." + (1 + new java.util.Random().nextInt(250));
        PhoneWifi phone = new PhoneWifi(app, address);
        phone.join("HomeWifi");
        // the phone plays every sound and clip the app gives it (Robolectric knows no media by itself)
        PhoneDecoder.install();
        // Providers are set up before anything else talks to the app; a manifest without providers
        // gives null here, and the loop is skipped.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo info : providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
            }
        }
        HttpStandIn http = HttpStandIn.fromFile(dataFile);
        // The port returned here is the one that the client rewrite, the cloud server and the
        // proxy below all use.
        int httpPort = http.start(0);
        // The app's https hosts (*.example) resolve to the loopback stand-in, as a hosts file would.
        if (appClient == null) {
            appClient = DownloadUtils.client;
        }
        DownloadUtils.client = appClient.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            // Any host not ending in .example passes through unchanged.
            if (!url.host().endsWith(".example")) {
                return chain.proceed(chain.request());
            }
            // Only scheme, host and port change. Path and query are kept, so an https call to a
            // .example host arrives over plain http at the local HTTP server with the same path.
            HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(httpPort).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
        // Built from the same data file and given the HTTP port before it starts.
        CloudServer server = CloudServer.fromFile(dataFile);
        server.setHttpPort(httpPort);
        server.ai().serveOn(http);
        // the pictures the app uploads are read back from the object storage
        server.ai().setObjects(http.cloud()::object);
        // The AI services' port is fixed in the app (8082 on the server's address, 127.0.0.1): on this machine it
        // is forwarded to the HTTP stand-in's, as a port forward would, so that runs side by side don't share it.
        java.net.ProxySelector system = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return uri.getPort() == 8082 && "127.0.0.1".equals(uri.getHost())
                        ? java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress("127.0.0.1", httpPort)))
                        : system.select(uri);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        // The LAN devices listen on the phone's own loopback address chosen above. They are linked
        // to the cloud server and to the phone before the cloud server starts.
        LanDevice lan = LanDevice.fromFile(dataFile);
        lan.start(address);
        lan.setCloud(server);
        phone.lan = lan;
        // server.start(0) runs inside the constructor call, so the cloud server starts last and
        // its returned port becomes port.
        AppHost host = new AppHost(server, http, lan, phone, server.start(0));
        // The push server starts on a port of its own and is stopped with the rest in stop().
        host.push.start(0);
        return host;
    }

    /**
     * The example account logged in by itself (saved account, server setting) and the main screen opened.
     */
    public static AppHost startOnMainScreen() throws Exception {
        // Uses the default data file.
        return startOnMainScreen(SEED);
    }

    /**
     * A copy of the example data file (under target/) with the text changed, for a test that needs other data.
     */
    public static String seedWith(String name, java.util.function.UnaryOperator<String> change) throws Exception {
        // Written to target/<name>.json, replacing any earlier file of that name; the directory
        // must already exist, and change receives the whole seed text at once.
        java.nio.file.Path file = java.nio.file.Paths.get("target", name + ".json");
        String seed = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(SEED)), java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(file, change.apply(seed).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file.toString();
    }

    /**
     * The same with another data file.
     */
    public static AppHost startOnMainScreen(String dataFile) throws Exception {
        // Order matters: the servers run before the account and server settings are written. The
        // wait then polls MyApp.getIsLogin while moving the main looper's clock, for up to 20
        // seconds of wall time.
        AppHost host = start(dataFile).saveAccount(ACCOUNT, PASSWORD).pointAppAtServer();
        if (!waitUntil(com.talririo.smartcall.base.MyApp::getIsLogin, 20000)) {
            throw new AssertionError("no login");
        }
        // Request code -1, so the main screen passes no result to anything.
        host.start(new Intent(host.app, com.talririo.smartcall.activity.main.MyVideos.class), -1);
        return host;
    }

    /**
     * On the main screen, taps the device's row, switching to the other scene first when the device is there.
     */
    public Activity openDevice(String cid) throws Exception {
        android.widget.ListView devices = (android.widget.ListView) find("home_device_list");
        // The wait's result is ignored; a list still empty or without the device leads to the
        // scene switch below.
        waitFor(() -> devices.getCount() > 0, 10000);
        if (row(devices, cid) < 0) {
            tap("home_menu_btn");
            android.widget.GridView scenes = (android.widget.GridView) find("scene_grid");
            // Position 1 of the scene grid is clicked, with the adapter's own id for it.
            scenes.performItemClick(null, 1, scenes.getAdapter().getItemId(1));
            // AssertionError if the device is in neither scene's list within 10 seconds.
            if (!waitFor(() -> row(devices, cid) >= 0, 10000)) {
                throw new AssertionError("no device " + cid);
            }
        }
        int i = row(devices, cid);
        // Passes the laid-out child at index i as the clicked view; after settling, the activity
        // then on top is returned.
        devices.performItemClick(devices.getChildAt(i), i, i);
        settle();
        return top();
    }

    /**
     * Items are read as MsgCidData and matched on cid; -1 when none matches.
     */
    private static int row(android.widget.ListView devices, String cid) {
        for (int i = 0; i < devices.getCount(); i++) {
            if (cid.equals(((com.talririo.smartcall.entity.msg.MsgCidData) devices.getItemAtPosition(i)).cid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Saves an account as the login screen does.
     */
    public AppHost saveAccount(String account, String password) {
        // The plain password goes into one setting, and the other password setting is emptied.
        PreferenceUtil.setBindingPhone(app, account);
        PreferenceUtil.setUnencodePSW(app, password);
        PreferenceUtil.setPSW(app, "");
        return this;
    }

    /**
     * Points the app's server setting at the stand-in; the app connects on its next attempt.
     */
    public AppHost pointAppAtServer() {
        PreferenceUtil.setIP(app, "127.0.0.1");
        PreferenceUtil.setPort(app, port);
        PreferenceUtil.setBroadcastAddress(app, lan.address());
        return this;
    }

    /**
     * Closes all four servers; the HTTP client and the proxy selector installed by start() stay as
     * they are.
     */
    public void stop() {
        server.stop();
        http.stop();
        lan.stop();
        push.stop();
    }

    // ---------------------------------------------------------------- activities

    /**
     * Starts the manifest's launcher activity, as the phone's home screen does.
     */
    public Activity launch() throws Exception {
        // Request code -1, so no result is passed on when it finishes.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    public Activity start(Intent intent, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The current top is paused before the new activity is built, as the phone does when
            // one screen covers another.
            stack.peek().controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // the phone holds the activity at the orientation its manifest entry asks for
        int orientation = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
        // UNSPECIFIED is left alone; any other manifest value is requested before setup() creates
        // the views.
        if (orientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            controller.get().setRequestedOrientation(orientation);
        }
        // setup() runs the lifecycle up to resumed and visible.
        controller.setup();
        stack.push(new Started(controller, intent, requestCode));
        // settle() may call start() again for whatever the new activity starts. The returned top
        // can then be an activity above this one, or the one below if this one finished at once.
        settle();
        return top();
    }

    /**
     * The requests with this id the app sent to the cloud server so far.
     */
    public List<org.msgpack.type.ArrayValue> sent(int msgId) throws Exception {
        List<org.msgpack.type.ArrayValue> requests = new ArrayList<>();
        // Every frame the cloud server received is decoded as one MessagePack array whose element
        // 0 is the message id. Only requests whose first element equals msgId are kept, in the
        // order received.
        for (byte[] frame : server.received()) {
            org.msgpack.type.ArrayValue request = new org.msgpack.MessagePack().createBufferUnpacker(frame).readValue().asArrayValue();
            if (request.get(0).asIntegerValue().getInt() == msgId) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** A screen of the phone (no component: the Wi-Fi settings...) the top activity opened for a result. */
    private Intent systemScreen;

    /**
     * The user, in the phone's Wi-Fi settings the app opened, joins ssid and goes back to the app.
     */
    public void joinInSettings(String ssid) throws Exception {
        phone.join(ssid);
        // The activity that opened the system screen gets that intent back with RESULT_CANCELED
        // and no data, as the settings screen returns.
        shadowOf(top()).receiveResult(systemScreen, Activity.RESULT_CANCELED, null);
        settle();
    }

    /**
     * The LAN device's camera reads the QR code the app shows (view iv_qrcode).
     */
    public void showQrCode(String cid) throws Exception {
        // the camera reads the code once the screen shows a whole one (the app draws it off the main thread)
        String[] text = new String[1];
        // A one-element array carries the decoded text out of the lambda. Any failure, such as no
        // drawable yet or no readable code, counts as not yet and is retried until 5 seconds pass.
        waitFor(() -> {
            try {
                android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                        find("iv_qrcode")).getDrawable()).getBitmap();
                // One ARGB int per pixel, width times height, in row order as RGBLuminanceSource
                // takes them.
                int[] pixels = new int[qr.getWidth() * qr.getHeight()];
                qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
                com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common
                        .HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
                // the screen shows a whole, unskewed code: read it as one (without the hint a few codes in a hundred are missed)
                text[0] = new com.google.zxing.qrcode.QRCodeReader().decode(image, java.util.Collections.singletonMap(
                        com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        // Still null after the wait means no code could be read, and nothing is sent to the
        // device.
        if (text[0] == null) {
            throw new IllegalStateException("no QR code on screen");
        }
        // The decoded text goes to the LAN device with this cid, and settle() lets the app react.
        lan.readQrCode(cid, text[0]);
        settle();
    }

    /**
     * How many activities are on the stack.
     */
    public int depth() {
        return stack.size();
    }

    public Activity top() {
        // Null when no activity has been started or all of them have finished.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public void tap(String idName) throws Exception {
        View view = find(idName);
        if (view == null) {
            // The message names the top activity, to show where the view was looked for.
            throw new IllegalArgumentException("no view " + idName + " in " + top());
        }
        view.performClick();
        settle();
    }

    /**
     * Taps the shown view (of the dialog on screen, else of the top activity) whose text this is, or the row that
     * holds it.
     */
    public void tapText(String text) throws Exception {
        android.app.Dialog dialog = shownDialog();
        // The dialog on screen is searched first; the top activity is searched only if the text is
        // not found there.
        View view = withText(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (view == null && dialog != null) {
            view = withText(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with text " + text + " in " + top());
        }
        // the tap lands on the text's row when the row takes it
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Taps the row of a list (AdapterView with this id name) that shows the text.
     */
    public void tapItem(String idName, String text) throws Exception {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(idName);
        // Only laid-out children are searched. The position is the first visible position plus the
        // child index, e.g. first visible 3 and child 2 give position 5.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        // A row scrolled out of view is not found and ends here.
        throw new IllegalArgumentException("no row " + text + " in " + idName);
    }

    /**
     * Depth-first in child order; hidden subtrees are skipped, and the text must equal the
     * TextView's whole text.
     */
    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) throws Exception {
        ((EditText) find(idName)).setText(text);
        // settle() lets work posted by the text change run before the next step.
        settle();
    }

    /**
     * A push arrives: the data message {"message": text} handed to the app's Firebase messaging service, as Firebase
     * does.
     */
    public void push(String message) throws Exception {
        // The data bundle holds one key, message; a new service instance is set up for each push.
        android.os.Bundle data = new android.os.Bundle();
        data.putString("message", message);
        Robolectric.setupService(com.talririo.smartcall.push.FCMService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        settle();
    }

    /**
     * Taps the newest notification in the shade.
     */
    public void tapNotification() throws Exception {
        List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (shown.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        // The last notification in the list is taken as the newest; sending its content intent
        // records an activity start that settle() then picks up.
        shown.get(shown.size() - 1).contentIntent.send();
        settle();
    }

    public void back() throws Exception {
        // The activity handles back itself; if it finishes, settle() pops it and delivers its
        // result.
        top().onBackPressed();
        settle();
    }

    /**
     * The text of the TextView with this id name.
     */
    public String text(String idName) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id name.
        return String.valueOf(((TextView) find(idName)).getText());
    }

    /**
     * The view with this id name in the dialog on screen, else in the top activity.
     */
    public View find(String idName) {
        Activity top = top();
        // The id name is resolved in the top activity's package; an unknown name gives 0 and so
        // null. A top activity must exist.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            return null;
        }
        android.app.Dialog dialog = shownDialog();
        // The dialog comes first, so a dialog view hides an activity view with the same id.
        View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        return view != null ? view : top.getWindow().getDecorView().findViewById(id);
    }

    /**
     * The latest dialog, while it shows.
     */
    public static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at; once it is dismissed, this gives null even if
        // an older dialog still shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Texts of the shown TextViews (and buttons) of the top activity, then of the dialog on screen, top to bottom.
     */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        if (shownDialog() != null) {
            collect(shownDialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Hidden views and their children are skipped; texts are trimmed, and blank ones are dropped.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the main looper, starts the activities the app asked for and drops the finished ones.
     */
    public void settle() throws Exception {
        // At most 20 rounds. Each round steps the phone, runs due main-looper work, starts at most
        // one activity and removes finished ones. A round that changes nothing ends the loop; if
        // things still change after 20 rounds, it returns anyway.
        for (int round = 0; round < 20; round++) {
            phone.step();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            if (!stack.isEmpty()) {
                ShadowActivity shadow = shadowOf(top());
                ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                // Robolectric logs each start in both lists (newest last): take it from both, or it starts twice.
                Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Intent next = forResult != null ? forResult.intent : plain;
                // An intent without a component, such as one for a system screen, is not started;
                // a for-result one is remembered so joinInSettings can answer it.
                if (next != null && next.getComponent() != null) {
                    start(next, forResult != null ? forResult.requestCode : -1);
                    changed = true;
                } else if (forResult != null) {
                    systemScreen = forResult.intent;
                }
            } else {
                // With no activity yet, only the application's record of starts is read, and the
                // start gets no request code.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    start(next, -1);
                    changed = true;
                }
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                // The shadow is kept so the result code and intent can be read after destroy. The
                // result goes down only if the finished activity had a request code of 0 or more,
                // and the activity below is then resumed.
                Started done = stack.pop();
                ShadowActivity shadow = shadowOf(done.controller.get());
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (done.requestCode >= 0) {
                        shadowOf(top()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    stack.peek().controller.resume();
                }
                changed = true;
            }
            // an activity that finished itself after starting the one above it (a splash) goes too
            for (java.util.Iterator<Started> it = stack.iterator(); it.hasNext(); ) {
                Started below = it.next();
                if (below != stack.peek() && below.controller.get().isFinishing()) {
                    below.controller.stop().destroy();
                    it.remove();
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Runs the main looper (and with it the clock that the app's delayed work waits on) until the condition holds.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
        // The deadline is wall-clock time, but every pass also moves the looper's clock 200 ms.
        // With a 10000 ms timeout and at least 20 ms of sleep per pass, there are at most 500
        // passes, so up to 100 seconds of app time can go by. One last check runs after the
        // deadline.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * The same, for tests that drive no activity.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Like waitFor, but without settle(), so no activity is started or removed; usable before
        // any activity exists.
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
