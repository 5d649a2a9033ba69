/*
 * Wraps one private SharedPreferences file behind typed static getters and setters, each pairing a
 * fixed key with the default returned when nothing is stored. Writes go through apply(), so later
 * reads in this process see them at once while the disk write happens in the background.
 * Device-scoped values join a key name and a cid through deviceKey. The cloud accessors store
 * under whatever key the caller passes, so two callers using the same key overwrite each other.
 * The Context-free methods resolve the file through ContextUtils, so that context must be set
 * before they are used.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talririo.publicApi.Constants;

/**
 * The app's settings, all in the SharedPreferences file "config_pref". The server IP is kept under
 * "KEY_IP", which {@code com.talririo.smart.base.OEM} also reads directly. Per-device values are
 * stored under "&lt;name&gt;_&lt;cid&gt;"; the cloud values take their full key from the caller.
 * Methods without a Context use the application context.
 */
public class PreferenceUtil {
    /**
     * Renaming the file drops every stored setting, because the old values stay behind in the
     * previous file. Likewise, changing any key string below makes existing installs fall back to
     * that setting's default.
     */
    private static final String PREF_NAME = "config_pref";

    // server and session
    private static final String KEY_IP = "KEY_IP";
    private static final String KEY_PORT = "KEY_PORT";
    private static final String KEY_BROADCAST = "KEY_BROADCAST";
    private static final String KEY_SESSION_ID = "KEY_SESSION_ID";
    private static final String KEY_IS_LOGOUT = "KEY_IS_LOGOUT";
    private static final String KEY_BINDING_PHONE = "KEY_BINDING_PHONE";
    private static final String KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNT";
    private static final String KEY_PSW = "KEY_PSW";
    private static final String KEY_UNENCODE_PSW = "KEY_UNENCODE_PSW";
    private static final String KEY_OTHER_LOGIN_TYPE = "KEY_OTHER_LOGIN_TYPE";
    private static final String KEY_IS_OTHER_LOGIN_TYPE = "KEY_IS_OTHER_LOGIN_TYPE";
    private static final String KEY_IS_LOGIN_TYPE = "KEY_IS_LOGIN_TYPE";
    private static final String KEY_OPEN_ID = "KEY_OPEN_ID";
    private static final String KEY_THIRD_LOGIN_PIC_URL = "KEY_THIRD_LOGIN_PIC_URL";
    private static final String KEY_IS_SAFE_LOGIN = "KEY_IS_SAFE_LOGIN";
    private static final String KEY_FORCE_UPGRADE = "KEY_FORCE_UPGRADE";
    private static final String KEY_MSG_COUNT = "KEY_MSG_COUNT";
    private static final String KEY_AREA_CODE = "KEY_AREA_CODE";
    private static final String KEY_AREA_EXCHANGE_COUNT = "KEY_AREA_EXCHANGE_COUNT";

    // push
    private static final String KEY_GOOGLE_FCM_TOKEN = "KEY_GOOGLE_FCM_TOKEN";
    private static final String KEY_HUAWEI_TOKEN = "KEY_HUAWEI_TOKEN";
    private static final String KEY_SET_IS_OPEN_VOICE = "KEY_SET_IS_OPEN_VOICE";
    private static final String KEY_SET_IS_OPEN_VIBRATE = "KEY_SET_IS_OPEN_VIBRATE";
    private static final String KEY_MAG_WARN_RSP = "KEY_MAG_WARN_RSP";
    private static final String KEY_DOORBELL_INCALL_NOTIFICATION = "KEY_DOORBELL_INCALL_NOTIFICATION";

    // cloud
    private static final String KEY_CLICK_IN_SET = "KEY_CLICK_IN_SET";
    private static final String KEY_OSS_COOKIE = "KEY_OSS_COOKIE";
    private static final String KEY_OSS_END_TIME = "KEY_OSS_END_TIME";
    private static final String KEY_OSS_STATUS = "KEY_OSS_STATUS";
    private static final String KEY_OSS_LOGIN_RESULT = "KEY_OSS_LOGIN_RESULT";
    /**
     * Used as a prefix: each cloud activity id gets its own boolean key, formed as this name, "_"
     * and the id.
     */
    private static final String KEY_SHOW_POINT = "KEY_SHOW_POINT";

    // app
    private static final String KEY_VERSION_NAME = "KEY_VERSION_NAME";
    private static final String KEY_NEED_UPGRADE = "KEY_NEED_UPGRADE";
    private static final String KEY_AD_SHOW_TIMES = "KEY_AD_SHOW_TIMES";
    private static final String KEY_AD_HREF_URL = "KEY_AD_HREF_URL";
    private static final String KEY_AD_CONFIG = "KEY_AD_CONFIG";
    private static final String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";
    private static final String KEY_TEMPERATURE_PUSH_TYPE = "KEY_TEMPERATURE_PUSH_TYPE";

    // per device (suffixed with the cid)
    private static final String KEY_STREAM_MODE = "KEY_STREAM_MODE";
    /**
     * deviceKey appends "_" and the cid to these names. Example: KEY_RESOLUTION with cid "abc" is
     * stored as "KEY_RESOLUTION_abc".
     */
    private static final String KEY_RESOLUTION = "KEY_RESOLUTION";
    private static final String KEY_PERSPECTIVE_MODE = "KEY_PERSPECTIVE_MODE";
    private static final String KEY_ROUND_CONFIG = "KEY_ROUND_CONFIG";
    private static final String KEY_SHOW_UPGRADE_TIP_DAY = "KEY_SHOW_UPGRADE_TIP_DAY";
    private static final String KEY_FIRMWARE_NOTIFY_TIME = "KEY_FIRMWARE_NOTIFY_TIME";
    private static final String KEY_FIRMWARE_UPGRADE_CONTENT = "KEY_FIRMWARE_UPGRADE_CONTENT";
    private static final String KEY_WIPE_SDCARD_STATE = "KEY_WIPE_SDCARD_STATE";
    private static final String KEY_WIPE_SDCARD_TIME = "KEY_WIPE_SDCARD_TIME";
    private static final String KEY_FIRST_LOAD_LIVE_AREA_PIC = "KEY_FIRST_LOAD_LIVE_AREA_PIC";
    private static final String KEY_HAS_NEW_REGISTER = "KEY_HAS_NEW_REGISTER";
    private static final String KEY_LOCATION_IS_CHANGE = "KEY_LOCATION_IS_CHANGE";

    // first-time flags
    private static final String KEY_FIRST_ADD_CAMERA = "KEY_FIRST_ADD_CAMERA";
    private static final String KEY_FIRST_ENTER_AI_MESSAGE = "KEY_FIRST_ENTER_AI_MESSAGE";
    private static final String KEY_FIRST_INFRARED = "KEY_FIRST_INFRARED";
    private static final String KEY_FIRST_WECHAT_RECV = "KEY_FIRST_WECHAT_RECV";
    private static final String KEY_IS_FIRST_VERTICAL_SCREEN = "KEY_IS_FIRST_VERTICAL_SCREEN";
    private static final String KEY_FIRST_AREA_TIPS = "KEY_FIRST_AREA_TIPS";
    private static final String KEY_FIRST_AI = "KEY_FIRST_AI";
    private static final String KEY_FIRST_AREA = "KEY_FIRST_AREA";
    private static final String KEY_SHOULD_SHOW_PERSPECTIVE_SETTING = "KEY_SHOULD_SHOW_PERSPECTIVE_SETTING";
    private static final String KEY_CONFIG_BY_HAND_TOTAL_COUNT = "KEY_CONFIG_BY_HAND_TOTAL_COUNT";

    /** After the user is sent to a firmware upgrade, the prompt for that device waits a day. */
    private static final long FIRMWARE_NOTIFY_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Every accessor opens the file again by name. Android caches one SharedPreferences instance
     * per name in a process, so this is cheap and all callers share one state.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        // Relies on ContextUtils.getContext() being available; every Context-free method below
        // goes through here.
        return getPrefs(ContextUtils.getContext());
    }

    private static String getString(Context context, String key, String def) {
        // Typed reads throw ClassCastException when a key was stored with another type, so each
        // key must always be written with the same put method.
        return getPrefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates memory immediately and writes the file in the background without
        // reporting failure. Storing null removes the key, so the next read returns the caller's
        // default.
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    private static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    private static String deviceKey(String name, String cid) {
        // Example: deviceKey("KEY_STREAM_MODE", "7") gives "KEY_STREAM_MODE_7". A null cid is
        // concatenated as the text "null", so all null-cid calls share one key.
        return name + "_" + cid;
    }

    // ---------------------------------------------------------------- server and session

    /**
     * The server host, without scheme or port. Until one is saved it is the built-in server
     * address, the same fallback {@code OEM.getIP} uses.
     */
    public static String getIP(Context context) {
        // Constants.ADDR is only the fallback. Once setIP stores a non-null value, that value is
        // returned; passing null to setIP removes it and the fallback comes back.
        return getString(context, KEY_IP, Constants.ADDR);
    }

    public static void setIP(Context context, String ip) {
        putString(context, KEY_IP, ip);
    }

    /**
     * The server port that goes with {@link #getIP}; the built-in port until one is saved.
     */
    public static int getPort(Context context) {
        // Follows the same pattern as getIP: Constants.CONFERENCE_PORT is returned until setPort
        // stores a port.
        return getInt(context, KEY_PORT, Constants.CONFERENCE_PORT);
    }

    public static void setPort(Context context, int port) {
        putInt(context, KEY_PORT, port);
    }

    /**
     * Where the LAN requests to all devices go (UDP port 10008): the limited broadcast address until
     * another is saved.
     */
    public static String getBroadcastAddress(Context context) {
        return getString(context, KEY_BROADCAST, "255.255.255.255");
    }

    public static void setBroadcastAddress(Context context, String address) {
        putString(context, KEY_BROADCAST, address);
    }

    public static String getSessionId(Context context) {
        // Returns "" rather than null when unset, so callers can test it with isEmpty and need no
        // null check.
        return getString(context, KEY_SESSION_ID, "");
    }

    public static void setSessionId(Context context, String sessionId) {
        putString(context, KEY_SESSION_ID, sessionId);
    }

    public static boolean getIsLogout(Context context) {
        // False until setIsLogout(true) is stored; the flag survives restarts until it is written
        // again.
        return getBoolean(context, KEY_IS_LOGOUT, false);
    }

    public static void setIsLogout(Context context, boolean isLogout) {
        putBoolean(context, KEY_IS_LOGOUT, isLogout);
    }

    public static String getBindingPhone(Context context) {
        return getString(context, KEY_BINDING_PHONE, "");
    }

    public static void setBindingPhone(Context context, String account) {
        putString(context, KEY_BINDING_PHONE, account);
    }

    public static String getLoginAccount(Context context) {
        return getString(context, KEY_LOGIN_ACCOUNT, "");
    }

    public static void setLoginAccount(Context context, String account) {
        putString(context, KEY_LOGIN_ACCOUNT, account);
    }

    /**
     * The password as its MD5 hex string.
     */
    public static String getPSW(Context context) {
        return getString(context, KEY_PSW, "");
    }

    /**
     * The argument is stored as given; this method does no hashing itself.
     */
    public static void setPSW(Context context, String md5Password) {
        putString(context, KEY_PSW, md5Password);
    }

    /**
     * The password as typed; the login hashes it and re-saves the hash with {@link #setPSW}.
     */
    public static String getUnencodePWD(Context context) {
        return getString(context, KEY_UNENCODE_PSW, "");
    }

    public static void setUnencodePSW(Context context, String password) {
        // This pairs with getUnencodePWD despite the different spelling; both use
        // KEY_UNENCODE_PSW.
        putString(context, KEY_UNENCODE_PSW, password);
    }

    /**
     * 0 QQ, 1 Sina, -1 none.
     */
    public static int getOtherLoginType(Context context) {
        return getInt(context, KEY_OTHER_LOGIN_TYPE, -1);
    }

    public static void setOtherLoginType(Context context, int type) {
        putInt(context, KEY_OTHER_LOGIN_TYPE, type);
    }

    public static boolean getIsOtherLoginType(Context context) {
        return getBoolean(context, KEY_IS_OTHER_LOGIN_TYPE, false);
    }

    public static void setIsOtherLoginType(Context context, boolean isOther) {
        putBoolean(context, KEY_IS_OTHER_LOGIN_TYPE, isOther);
    }

    public static boolean getIsLoginType(Context context) {
        // This flag and KEY_IS_OTHER_LOGIN_TYPE both default to false and are written
        // independently, so nothing here keeps them consistent with each other.
        return getBoolean(context, KEY_IS_LOGIN_TYPE, false);
    }

    public static void setIsLoginType(Context context, boolean isLoginType) {
        putBoolean(context, KEY_IS_LOGIN_TYPE, isLoginType);
    }

    public static String getOpenId(Context context) {
        return getString(context, KEY_OPEN_ID, "");
    }

    public static void setOpenId(Context context, String openId) {
        putString(context, KEY_OPEN_ID, openId);
    }

    public static String getThirDswLoginPicUrl(Context context) {
        return getString(context, KEY_THIRD_LOGIN_PIC_URL, "");
    }

    public static void setThirDswLoginPicUrl(Context context, String url) {
        putString(context, KEY_THIRD_LOGIN_PIC_URL, url);
    }

    public static void setIsSafeLogin(Context context, boolean isSafe) {
        putBoolean(context, KEY_IS_SAFE_LOGIN, isSafe);
    }

    public static void setForceUpgrade(Context context, int forceUpgrade) {
        putInt(context, KEY_FORCE_UPGRADE, forceUpgrade);
    }

    public static void setKeyMsgCount(Context context, int count) {
        putInt(context, KEY_MSG_COUNT, count);
    }

    /**
     * The account's region code (e.g. "US"); null until the server has answered an area query.
     */
    public static String getAreaCode() {
        // The null default, not "", lets callers tell an account with no answered area query from
        // one with a stored code. This and the other Context-free accessors use the same file as
        // the Context versions, so the values are shared.
        return getPrefs().getString(KEY_AREA_CODE, null);
    }

    public static void setAreaCode(String areaCode) {
        getPrefs().edit().putString(KEY_AREA_CODE, areaCode).apply();
    }

    /**
     * How often the region was changed; -1 while unset.
     */
    public static int getAreaExchangeCount() {
        // The -1 default separates "never set" from a real count of zero.
        return getPrefs().getInt(KEY_AREA_EXCHANGE_COUNT, -1);
    }

    public static void setAreaExchangeCount(int count) {
        getPrefs().edit().putInt(KEY_AREA_EXCHANGE_COUNT, count).apply();
    }

    // ---------------------------------------------------------------- push

    public static String getGoogleFcmToken(Context context) {
        return getString(context, KEY_GOOGLE_FCM_TOKEN, "");
    }

    public static void setGoogleFcmToken(Context context, String token) {
        putString(context, KEY_GOOGLE_FCM_TOKEN, token);
    }

    public static String getHuaweiToken(Context context) {
        return getString(context, KEY_HUAWEI_TOKEN, "");
    }

    public static void setHuaweiToken(Context context, String token) {
        putString(context, KEY_HUAWEI_TOKEN, token);
    }

    /** Notification sound; on unless turned off. */
    public static boolean getKeySetIsOpenVoice(Context context) {
        // Unlike most booleans here, sound and vibration default to true, so a fresh install
        // notifies with both.
        return getBoolean(context, KEY_SET_IS_OPEN_VOICE, true);
    }

    /** Notification vibration; on unless turned off. */
    public static boolean getKeySetIsOpenVibrate(Context context) {
        return getBoolean(context, KEY_SET_IS_OPEN_VIBRATE, true);
    }

    /**
     * The cids whose door-magnet events are notified, as the list string read by
     * {@code Utils.string2List}; empty when none.
     */
    public static String getKeyMagWarnRsp(Context context) {
        return getString(context, KEY_MAG_WARN_RSP, "");
    }

    /**
     * True: a doorbell call shows a notification; false (default): it opens the call screen.
     */
    public static boolean getDoorBellIncallNotication() {
        return getPrefs().getBoolean(KEY_DOORBELL_INCALL_NOTIFICATION, false);
    }

    // ---------------------------------------------------------------- cloud

    public static String getOssVid(Context context, String key) {
        // The cloud accessors use the caller's key as is, with no prefix. Callers must pick keys
        // that differ from the fixed KEY_ names, or the values collide.
        return getString(context, key, "");
    }

    public static void setOssVid(Context context, String key, String vid) {
        putString(context, key, vid);
    }

    public static String getOssKey(Context context, String key) {
        return getString(context, key, "");
    }

    public static void setOssKey(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getOssSecret(Context context, String key) {
        return getString(context, key, "");
    }

    public static void setOssSecret(Context context, String key, String secret) {
        putString(context, key, secret);
    }

    public static String getProductSecrect(Context context, String key) {
        return getString(context, key, "");
    }

    public static void setProductSecrect(Context context, String key, String json) {
        // The JSON text is stored unchanged; parsing is left to whoever reads it back.
        putString(context, key, json);
    }

    public static String getVidInfo(Context context, String key) {
        return getString(context, key, "");
    }

    public static void setVidInfo(Context context, String key, String vid) {
        putString(context, key, vid);
    }

    /**
     * JSON array of the clicked push items; empty when none.
     */
    public static String getClickInSet(Context context) {
        return getString(context, KEY_CLICK_IN_SET, "");
    }

    public static void setClickInSet(Context context, String json) {
        putString(context, KEY_CLICK_IN_SET, json);
    }

    public static String getOssCookie(Context context) {
        return getString(context, KEY_OSS_COOKIE, "");
    }

    /**
     * JSON {"dateList":{"end_time":seconds}} of the free cloud period; empty when unknown.
     */
    public static String getOssEndTime(Context context) {
        return getString(context, KEY_OSS_END_TIME, "");
    }

    public static void setOssStatus(Context context, String status) {
        putString(context, KEY_OSS_STATUS, status);
    }

    public static void setOssLoginResult(Context context, String result) {
        putString(context, KEY_OSS_LOGIN_RESULT, result);
    }

    /**
     * Whether the red point of the cloud activity {@code id} was already raised.
     */
    public static boolean isShowPointById(String id) {
        // Example: id "spring" reads the key "KEY_SHOW_POINT_spring", which is false until
        // showPointForId("spring") has run.
        return getPrefs().getBoolean(KEY_SHOW_POINT + "_" + id, false);
    }

    public static void showPointForId(String id) {
        // Only ever stores true. Nothing in this class clears an id once it is marked.
        getPrefs().edit().putBoolean(KEY_SHOW_POINT + "_" + id, true).apply();
    }

    // ---------------------------------------------------------------- app

    public static String getVersionName(Context context) {
        return getString(context, KEY_VERSION_NAME, "");
    }

    public static void setVersionName(Context context, String versionName) {
        putString(context, KEY_VERSION_NAME, versionName);
    }

    /**
     * Whether a newer app version is known, so About shows its new-version mark.
     */
    public static boolean getIsNeedUpgrade(Context context) {
        return getBoolean(context, KEY_NEED_UPGRADE, false);
    }

    public static void setIsNeedUpgrade(Context context, boolean needUpgrade) {
        putBoolean(context, KEY_NEED_UPGRADE, needUpgrade);
    }

    /**
     * Turns the new-version mark on (same flag as {@link #getIsNeedUpgrade}).
     */
    public static void showUpgrade(Context context) {
        // Equivalent to setIsNeedUpgrade(context, true).
        putBoolean(context, KEY_NEED_UPGRADE, true);
    }

    public static int getAdShowTimes(Context context) {
        // Returns 0 until setAdShowTimes stores a count; the count is stored exactly as passed.
        return getInt(context, KEY_AD_SHOW_TIMES, 0);
    }

    public static void setAdShowTimes(Context context, int times) {
        putInt(context, KEY_AD_SHOW_TIMES, times);
    }

    /**
     * The link of the local splash ad; null when there is none.
     */
    public static String getAdHrefUrl(Context context) {
        // Unlike most strings here, the default is null, so a missing ad link must be checked for
        // null.
        return getString(context, KEY_AD_HREF_URL, null);
    }

    /**
     * The ad placement list as JSON, as downloaded by AdTool.
     */
    public static String getADConfig() {
        // Returns "" when no placement list has been saved.
        return getPrefs().getString(KEY_AD_CONFIG, "");
    }

    public static void setADConfig(String json) {
        getPrefs().edit().putString(KEY_AD_CONFIG, json).apply();
    }

    /**
     * Temperature unit: true ℉, false ℃ (default).
     */
    public static boolean getTempeartureUnit() {
        return getPrefs().getBoolean(KEY_TEMPERATURE_UNIT, false);
    }

    /**
     * The temperature push type (DP 554 value: 0, 1 or 2).
     */
    public static int getTempearturePushType() {
        return getPrefs().getInt(KEY_TEMPERATURE_PUSH_TYPE, 0);
    }

    public static void setTempearturePushType(int type) {
        getPrefs().edit().putInt(KEY_TEMPERATURE_PUSH_TYPE, type).apply();
    }

    // ---------------------------------------------------------------- per device

    /**
     * The stream quality index of the device (0, 1 or 2, as the player switcher uses it).
     */
    public static int getStreamMode(Context context, String cid) {
        // A device that was never set also reads 0, so an unset device and a saved quality index
        // of 0 look the same.
        return getInt(context, deviceKey(KEY_STREAM_MODE, cid), 0);
    }

    public static void setStreamMode(Context context, String cid, int mode) {
        putInt(context, deviceKey(KEY_STREAM_MODE, cid), mode);
    }

    /**
     * The last video size reported for the device ("WxH"); empty when none.
     */
    public static String getResolution(Context context, String cid) {
        return getString(context, deviceKey(KEY_RESOLUTION, cid), "");
    }

    public static void setResolution(Context context, String cid, String resolution) {
        putString(context, deviceKey(KEY_RESOLUTION, cid), resolution);
    }

    /**
     * The mount mode of the device: 0 top, 1 wall, -1 unset.
     */
    public static int getPerspectiveMode(Context context, String cid) {
        return getInt(context, deviceKey(KEY_PERSPECTIVE_MODE, cid), -1);
    }

    public static void setPerspectiveMode(Context context, String cid, int mode) {
        putInt(context, deviceKey(KEY_PERSPECTIVE_MODE, cid), mode);
    }

    /**
     * The panorama round config JSON of the device; empty when none.
     */
    public static String getRoundConfig(Context context, String cid) {
        return getString(context, deviceKey(KEY_ROUND_CONFIG, cid), "");
    }

    public static void setRoundConfig(Context context, String cid, String json) {
        putString(context, deviceKey(KEY_ROUND_CONFIG, cid), json);
    }

    /**
     * The day of year on which the upgrade tip was last shown for the device; -1 never.
     */
    public static int getShowUpgradeTipOnToday(Context context, String cid) {
        // Only the caller's day number is kept, with no year, so any comparison must be made
        // against another day-of-year value.
        return getInt(context, deviceKey(KEY_SHOW_UPGRADE_TIP_DAY, cid), -1);
    }

    public static void setShowUpgradeTipOnToday(Context context, String cid, int dayOfYear) {
        putInt(context, deviceKey(KEY_SHOW_UPGRADE_TIP_DAY, cid), dayOfYear);
    }

    /**
     * True unless the user was sent to this device's firmware upgrade within the last day.
     */
    public static boolean needShowFirmwareUpgrade(Context context, String cid) {
        // The default of 0 stands for "never notified". The current time is far past 0, so the
        // first check always returns true.
        long last = getLong(context, deviceKey(KEY_FIRMWARE_NOTIFY_TIME, cid), 0);
        // Example: notified at 10:00. At 09:59 the next day the gap is 23h59m, below 86,400,000
        // ms, so the result is false; from 10:00 on it is true. If the clock is moved back before
        // the stored time, the gap is negative and the result stays false until the clock passes
        // that time plus a day.
        return System.currentTimeMillis() - last >= FIRMWARE_NOTIFY_INTERVAL;
    }

    public static void updateFirmwareNotify(Context context, String cid) {
        // Stamps the current time, which starts a new 24-hour quiet period for this cid only.
        putLong(context, deviceKey(KEY_FIRMWARE_NOTIFY_TIME, cid), System.currentTimeMillis());
    }

    /**
     * The last firmware version answer of the device as JSON; empty when none.
     */
    public static String getFirmwareUpgradeContent(Context context, String cid) {
        return getString(context, deviceKey(KEY_FIRMWARE_UPGRADE_CONTENT, cid), "");
    }

    public static void updateFirmwareUpgradeContent(Context context, String cid, String json) {
        // Overwrites the previous answer for this cid; other devices keep their own entries.
        putString(context, deviceKey(KEY_FIRMWARE_UPGRADE_CONTENT, cid), json);
    }

    public static boolean getWipeSdcardState(Context context, String cid) {
        return getBoolean(context, deviceKey(KEY_WIPE_SDCARD_STATE, cid), false);
    }

    public static void setWipeSdcardState(Context context, String cid, boolean wiping) {
        // The wiping flag and its start time are separate keys. Setting one does not touch the
        // other, so both must be written to stay in step.
        putBoolean(context, deviceKey(KEY_WIPE_SDCARD_STATE, cid), wiping);
    }

    /**
     * When the SD card format was started (ms); 0 when none.
     */
    public static long getWipeSdcardTime(Context context, String cid) {
        return getLong(context, deviceKey(KEY_WIPE_SDCARD_TIME, cid), 0);
    }

    public static void setWipeSdcardTime(Context context, String cid, long time) {
        putLong(context, deviceKey(KEY_WIPE_SDCARD_TIME, cid), time);
    }

    /**
     * True until a live picture of the device has been loaded once.
     */
    public static boolean getFirstLoadLiveAreaPic(Context context, String cid) {
        // Defaults to true, so a device with no entry counts as not yet loaded.
        return getBoolean(context, deviceKey(KEY_FIRST_LOAD_LIVE_AREA_PIC, cid), true);
    }

    public static void setFirstLoadLiveAreaPic(Context context, String cid, boolean first) {
        putBoolean(context, deviceKey(KEY_FIRST_LOAD_LIVE_AREA_PIC, cid), first);
    }

    public static void setHasNewRegister(Context context, String cid, boolean hasNew) {
        // Scoped by cid, so each device keeps its own new-register flag.
        putBoolean(context, deviceKey(KEY_HAS_NEW_REGISTER, cid), hasNew);
    }

    public static void setLocationisChange(Context context, boolean changed) {
        // Unlike its neighbours, this key has no cid suffix, so one flag covers all devices.
        putBoolean(context, KEY_LOCATION_IS_CHANGE, changed);
    }

    // ---------------------------------------------------------------- first-time flags (true until cleared)

    public static boolean getFirstAddCarame(Context context) {
        // Each first-time flag defaults to true and is cleared by storing false through its
        // setter.
        return getBoolean(context, KEY_FIRST_ADD_CAMERA, true);
    }

    public static void setFirstAddCarame(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_ADD_CAMERA, first);
    }

    public static boolean getFirstEnterAiMessage(Context context) {
        return getBoolean(context, KEY_FIRST_ENTER_AI_MESSAGE, true);
    }

    public static void setFirstEnterAiMessage(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_ENTER_AI_MESSAGE, first);
    }

    public static boolean getFirstInfrared(Context context) {
        return getBoolean(context, KEY_FIRST_INFRARED, true);
    }

    public static void setFirstInfrared(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_INFRARED, first);
    }

    public static boolean getFistWeChatRecv(Context context) {
        return getBoolean(context, KEY_FIRST_WECHAT_RECV, true);
    }

    public static void setFirstWechatRecv(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_WECHAT_RECV, first);
    }

    public static boolean getIsFirstVerticalScreen(Context context) {
        return getBoolean(context, KEY_IS_FIRST_VERTICAL_SCREEN, true);
    }

    public static void setIsFirstVerticalScreen(Context context, boolean first) {
        putBoolean(context, KEY_IS_FIRST_VERTICAL_SCREEN, first);
    }

    public static boolean getKeyFirstAreaTips(Context context) {
        return getBoolean(context, KEY_FIRST_AREA_TIPS, true);
    }

    public static void setKeyFirstAreaTips(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_AREA_TIPS, first);
    }

    public static boolean getKeyFirstAI(Context context) {
        return getBoolean(context, KEY_FIRST_AI, true);
    }

    public static boolean getKeyFirstArea(Context context) {
        return getBoolean(context, KEY_FIRST_AREA, true);
    }

    public static boolean getShouldShowPerspectiveSetting(Context context) {
        // Defaults to true, so the perspective setting is offered until
        // setShouldShowPerspectiveSetting(false) is stored.
        return getBoolean(context, KEY_SHOULD_SHOW_PERSPECTIVE_SETTING, true);
    }

    public static void setShouldShowPerspectiveSetting(Context context, boolean show) {
        putBoolean(context, KEY_SHOULD_SHOW_PERSPECTIVE_SETTING, show);
    }

    /**
     * How often Wi-Fi was configured by hand when adding a device.
     */
    public static int getConfigByHandTotalCount(Context context) {
        // Returns 0 on a fresh install. There is no increment helper here, so callers read the
        // count and pass the new total to the setter.
        return getInt(context, KEY_CONFIG_BY_HAND_TOTAL_COUNT, 0);
    }

    public static void setConfigByHandTotalCount(Context context, int count) {
        putInt(context, KEY_CONFIG_BY_HAND_TOTAL_COUNT, count);
    }
}
