// Stand-in for the TOCO P2P player SDK (com.ixretro.playlibrary, a vendor native library), which no registry here serves.
package com.ixretro.playlibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An in-process TOCO camera. Every non-empty did is a reachable camera with its own config JSON
 * (the TOCOConfig fields). Playing sends a plain test frame with the time 10 times a second, drawn
 * onto the Surface when one is set, and reports the first frame as the I-frame, through the private
 * callbacks of the object passed to TOCO_CreatePlayer, as the native library does. SD recordings (one a minute long at
 * every even hour of the last day) play the same way and end with recPlayOverCallback. Wi-Fi
 * pairing talks to a loopback TCP "device" that answers with a did.
 */
public class TOCOPlayer {

    /**
     * Config items; TOCO_SetConfig takes the ordinal, TOCO_GetConfig the constant.
     */
    public enum DEVICETYPE {
        DeviceType_sd_format, DeviceType_scene, DeviceType_low_battery, DeviceType_led_on,
        DeviceType_low_power_mode, DeviceType_anti_freq, DeviceType_rec_on, DeviceType_photo_flip,
        DeviceType_tz, DeviceType_pir_on
    }

    public enum DEV_Battery_Status {
        DEV_BATTERY_NORMAL, DEV_BATTERY_LOW, DEV_BATTERY_CHARGING, DEV_BATTERY_CHARGED, DEV_BATTERY_WIRE
    }

    public enum DEV_LANG_TYPE {
        DEV_LANG_CN_SIM, DEVICE_LANG_EN, DEVICE_LANG_CN_TRAN
    }

    private static final int ERR_NOT_CONNECTED = -11;
    private static final int ERR_INVALID = -3;

    private static final Map<Long, Player> players = new HashMap<>();
    private static final Map<String, JSONObject> configs = new HashMap<>();
    private static long nextHandle = 1;
    private static ServerSocket configServer;

    private static class Player {
        final Object callback;
        String did;
        boolean connected;
        Surface surface;
        volatile boolean playing;
        int mute = 1;
        boolean intercom;
        long intercomBytes;
        String recordPath;
        /**
         * Start (seconds) and length of the SD recording being played back; -1 while live.
         */
        long playbackStart = -1;
        int playbackDuration;
        /**
         * Raised for each render thread, so an older one ends when a new one starts.
         */
        volatile int generation;

        Player(Object callback) {
            this.callback = callback;
        }
    }

    public static synchronized long TOCO_CreatePlayer(Object callback) {
        long handle = nextHandle++;
        players.put(handle, new Player(callback));
        return handle;
    }

    public static int TOCO_Connect(long player, String did, String initString, String uuid,
                                   String version, String reserve1, String reserve2) {
        Player p = player(player);
        if (p == null || did == null || did.isEmpty()) {
            return ERR_INVALID;
        }
        p.did = did;
        p.connected = true;
        config(did);
        return 0;
    }

    public static int TOCO_DisConnect(long player) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.playing = false;
        p.connected = false;
        return 0;
    }

    public static synchronized int TOCO_DestroyPlayer(long player) {
        Player p = players.remove(player);
        if (p != null) p.playing = false;
        return 0;
    }

    public static int TOCO_SetSurface(long player, Surface surface) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.surface = surface;
        return 0;
    }

    public static int TOCO_StartPlay(long player) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        if (p.playing) return 0;
        p.playbackStart = -1;
        startRender(p);
        return 0;
    }

    private static void startRender(Player p) {
        p.playing = true;
        int generation = ++p.generation;
        Thread t = new Thread(() -> render(p, generation), "TOCOPlayer-render");
        t.setDaemon(true);
        t.start();
    }

    public static int TOCO_StopPlay(long player) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.playing = false;
        return 0;
    }

    /**
     * 1 mutes the camera's sound, 0 plays it.
     */
    public static int TOCO_Mute(long player, int mute) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.mute = mute;
        return 0;
    }

    public static int TOCO_StartIntercome(long player) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        p.intercom = true;
        return 0;
    }

    public static int TOCO_StopIntercome(long player) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.intercom = false;
        return 0;
    }

    /**
     * Counts the PCM bytes the camera would play.
     */
    public static int TOCO_PutIntercomeData(long player, byte[] data, int length) {
        Player p = player(player);
        if (p == null || !p.intercom) return ERR_NOT_CONNECTED;
        p.intercomBytes += Math.max(length, 0);
        return 0;
    }

    /**
     * Writes a small MP4 header to path; the recording is closed by TOCO_StopLocalRecoder.
     */
    public static int TOCO_StartLocalRecoder(long player, String path) {
        Player p = player(player);
        if (p == null || !p.playing) return ERR_NOT_CONNECTED;
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) return ERR_INVALID;
        try (OutputStream out = new FileOutputStream(file)) {
            // An "ftyp" box: size 24, brand isom, version 0x200, compatible isom and mp41.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        } catch (IOException e) {
            return ERR_INVALID;
        }
        p.recordPath = path;
        return 0;
    }

    public static int TOCO_StopLocalRecoder(long player) {
        Player p = player(player);
        if (p == null || p.recordPath == null) return ERR_INVALID;
        p.recordPath = null;
        return 0;
    }

    /**
     * The SD card recordings of the last 24 hours as {"list":[{"start":seconds,"duration":seconds}]}:
     * a one-minute clip at every even hour, none when the card is missing or empty.
     */
    public static int TOCO_GetRecordList(long player, byte[] buff) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        JSONObject config = config(p.did);
        JSONArray list = new JSONArray();
        if (config.optInt("sd_stat") == 0 && config.optInt("sd_used") > 0) {
            long now = System.currentTimeMillis() / 1000;
            long hour = now - now % 3600;
            try {
                for (long t = hour - 24 * 3600; t <= now; t += 3600) {
                    if ((t / 3600) % 2 != 0 || t + 60 > now) continue;
                    list.put(new JSONObject().put("start", t).put("duration", 60));
                }
            } catch (JSONException e) {
                return ERR_INVALID;
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("list", list);
        } catch (JSONException e) {
            return ERR_INVALID;
        }
        return copy(result.toString(), buff);
    }

    /**
     * Plays the SD recording that starts at startSec onto the Surface; at its end the player's
     * recPlayOverCallback is called.
     */
    public static int TOCO_StartRecordPlay(long player, long startSec, int duration) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        p.playing = false;
        p.playbackStart = startSec;
        p.playbackDuration = duration;
        startRender(p);
        return 0;
    }

    public static int TOCO_StopRecordPlay(long player) {
        Player p = player(player);
        if (p == null) return ERR_INVALID;
        p.playing = false;
        p.playbackStart = -1;
        return 0;
    }

    /**
     * Copies the camera's config JSON into buff.
     */
    public static int TOCO_GetAllConfigs(long player, byte[] buff) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        return copy(config(p.did).toString(), buff);
    }

    /**
     * Only the battery item is read this way: {"status":DEV_Battery_Status ordinal,"percent":n}.
     */
    public static int TOCO_GetConfig(long player, DEVICETYPE type, byte[] buff) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        JSONObject config = config(p.did);
        if (type == DEVICETYPE.DeviceType_low_battery) {
            JSONObject battery = new JSONObject();
            try {
                battery.put("status", config.optInt("battery_status", DEV_Battery_Status.DEV_BATTERY_NORMAL.ordinal()));
                battery.put("percent", config.optInt("battery_percent", 80));
            } catch (JSONException e) {
                return ERR_INVALID;
            }
            return copy(battery.toString(), buff);
        }
        return copy(config.toString(), buff);
    }

    /**
     * Writes value into the camera's config under the item's key; an SD format empties the card.
     */
    public static int TOCO_SetConfig(long player, String value, int type) {
        Player p = player(player);
        if (p == null || !p.connected) return ERR_NOT_CONNECTED;
        if (type < 0 || type >= DEVICETYPE.values().length) return ERR_INVALID;
        JSONObject config = config(p.did);
        try {
            synchronized (configs) {
                switch (DEVICETYPE.values()[type]) {
                    case DeviceType_sd_format:
                        config.put("sd_used", 0);
                        config.put("sd_stat", 0);
                        break;
                    case DeviceType_scene:
                        config.put("scene", Integer.parseInt(value));
                        break;
                    case DeviceType_led_on:
                        config.put("led_on", "1".equals(value));
                        break;
                    case DeviceType_low_power_mode:
                        config.put("low_power_mode", "1".equals(value));
                        break;
                    case DeviceType_anti_freq:
                        config.put("anti_freq", Integer.parseInt(value));
                        break;
                    case DeviceType_rec_on:
                        config.put("rec_on", Integer.parseInt(value));
                        break;
                    case DeviceType_photo_flip:
                        config.put("flip_angle", Integer.parseInt(value));
                        break;
                    case DeviceType_tz:
                        config.put("tz", value);
                        break;
                    case DeviceType_pir_on:
                        config.put("pir_on", Integer.parseInt(value));
                        break;
                    default:
                        return ERR_INVALID;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            return ERR_INVALID;
        }
        return 0;
    }

    // ---- Wi-Fi pairing ----

    public static String TOCO_GetDevNewConfigIP() {
        return "127.0.0.1";
    }

    public static int TOCO_GetDevNewConfigPort() {
        return configServerPort();
    }

    public static String TOCO_GetDevOldConfigIP() {
        return "127.0.0.1";
    }

    public static int TOCO_GetDevOldConfigPort() {
        return configServerPort();
    }

    public static String TOCO_GetDevMulticastIP() {
        return "239.255.255.250";
    }

    public static int TOCO_GetDevMulticastPort() {
        return 8700;
    }

    /**
     * The camera that scanned the QR code reports itself; waits a moment as a real pairing does.
     */
    public static int TOOC_QRCode_WaitingForConnect(String uuid) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Sends the admin password, name and time zone to the camera that connected after a QR scan;
     * outData gets its reply {"did":...}.
     */
    public static int TOCO_QRCode_SetWifiConfig(String adminPwd, String deviceName, String timeZone, byte[] outData) {
        String did = newDid();
        JSONObject reply = new JSONObject();
        try {
            reply.put("did", did);
            reply.put("name", deviceName);
            reply.put("tz", timeZone);
        } catch (JSONException e) {
            return ERR_INVALID;
        }
        config(did);
        return copy(reply.toString(), outData);
    }

    // ---- internals ----

    private static synchronized Player player(long handle) {
        return players.get(handle);
    }

    private static JSONObject config(String did) {
        synchronized (configs) {
            JSONObject config = configs.get(did);
            if (config == null) {
                config = new JSONObject();
                try {
                    config.put("sd_stat", 0);
                    config.put("sd_total", 29000);
                    config.put("sd_used", 3500);
                    config.put("scene", 0);
                    config.put("rec_on", 15);
                    config.put("flip_angle", 0);
                    config.put("anti_freq", 50);
                    config.put("pir_on", 2);
                    config.put("led_on", true);
                    config.put("low_power_mode", false);
                    config.put("tz", "GMT+08:00");
                    config.put("mac", "02:00:00:00:00:01");
                    config.put("sw_ver", "1.0.0");
                    config.put("mcu_ver", 1);
                } catch (JSONException ignored) {
                }
                configs.put(did, config);
            }
            return config;
        }
    }

    private static int copy(String text, byte[] buff) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (buff == null || bytes.length > buff.length) return ERR_INVALID;
        System.arraycopy(bytes, 0, buff, 0, bytes.length);
        return 0;
    }

    private static int didCounter;

    private static synchronized String newDid() {
        didCounter++;
        return String.format(Locale.US, "TOCO-%06d-PAIR", didCounter);
    }

    /**
     * Sends frames until stopped, drawn onto the Surface when one is set; the first one is reported
     * as the I-frame.
     */
    private static void render(Player p, int generation) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        boolean first = true;
        long started = System.currentTimeMillis();
        long playback = p.playbackStart;
        while (p.playing && p.generation == generation) {
            long shown = System.currentTimeMillis();
            if (playback >= 0) {
                long elapsed = (shown - started) / 1000;
                if (elapsed >= p.playbackDuration) {
                    p.playing = false;
                    callBack(p.callback, "recPlayOverCallback");
                    return;
                }
                shown = (playback + elapsed) * 1000;
            }
            Surface surface = p.surface;
            if (surface != null && surface.isValid()) {
                try {
                    Canvas canvas = surface.lockCanvas(null);
                    int w = canvas.getWidth(), h = canvas.getHeight();
                    canvas.drawColor(Color.rgb(30, 60, 90));
                    paint.setColor(Color.rgb(80, 140, 200));
                    canvas.drawRect(0, h * 2 / 3f, w, h, paint);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(Math.max(h / 12f, 12));
                    canvas.drawText(p.did, 20, h / 6f, paint);
                    canvas.drawText(time.format(new Date(shown)), 20, h / 3f, paint);
                    surface.unlockCanvasAndPost(canvas);
                } catch (RuntimeException e) {
                    // The surface went away between the check and the lock; the next round retries.
                }
            }
            if (first) {
                first = false;
                callBack(p.callback, "gotIFrameCallback");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void callBack(Object target, String name) {
        if (target == null) return;
        try {
            Method m = target.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(target);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * A loopback TCP "camera in pairing mode": it reads the Wi-Fi JSON and answers with its did.
     */
    private static synchronized int configServerPort() {
        if (configServer == null) {
            try {
                configServer = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                return 0;
            }
            Thread t = new Thread(TOCOPlayer::serveConfig, "TOCOPlayer-pairing");
            t.setDaemon(true);
            t.start();
        }
        return configServer.getLocalPort();
    }

    private static void serveConfig() {
        while (true) {
            try (Socket s = configServer.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[2048];
                int n = in.read(buf);
                if (n <= 0) continue;
                JSONObject reply = new JSONObject();
                String did = newDid();
                config(did);
                reply.put("did", did);
                reply.put("sub_chan", "0");
                reply.put("ret", 0);
                OutputStream out = s.getOutputStream();
                out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | JSONException e) {
                if (configServer.isClosed()) return;
            }
        }
    }
}
