/*
 * Answers per-product capability questions for the app by consulting one shared PropertiesLoader
 * keyed by an integer product id, named os or pid interchangeably. Most methods only ask the
 * loader whether a named property exists. Others read the property's text and turn it into a
 * number, a preview view factory or a version gate. Several checks ignore the table and compare
 * the id against fixed lists, and hasAlexa and hasOss also read the device's current version from
 * the JFGDevices singleton by cid. DevType holds the integer device-type codes.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.widget.VideoViewFactory;
import com.lordario.SLog;

import java.util.Locale;

public class DeviceParamUtil {

    /**
     * Fetched once when the class is initialized and shared by every lookup below.
     */
    private static PropertiesLoader loader = PropertiesLoader.getInstance();
    public static String CAMERA = "camera";

    /**
     * 是否有云台保护
     * @param os
     * @param defaultvalue
     * @return
     */
    public static boolean hasProtection(int os, boolean defaultvalue) {
        // The only lookup here that hands the caller's fallback value to the loader's
        // three-argument overload.
        return loader.hasProperty(os, "PROTECTION", defaultvalue);
    }

    /**
     * 是否有云台
     *
     * @param os
     * @param cid
     * @return
     */
    public static boolean hasRemoteControl(int os, String cid) {
        return loader.hasProperty(os, "REMOTE_CONTROL");
    }

    /**
     * 是否有门禁
     *
     * @param os
     * @return
     */
    public static boolean hasAccessControl(int os) {
        return loader.hasProperty(os, "ACCESSCONTROL_BUTTON");
    }

    /**
     * 是否有人脸门禁
     *
     * @param os
     * @return
     */
    public static boolean hasFaceControl(int os) {
        return loader.hasProperty(os, "FACE_BUTTON");
    }

    /**
     * 是否有人脸考勤
     *
     * @param os
     * @return
     */
    public static boolean hasKaoqinControl(int os) {
        return loader.hasProperty(os, "ATTENDANCE_BUTTON");
    }

    /**
     * 是否有音量控制
     *
     * @param os
     * @return
     */
    public static boolean hasVolumeControl(int os) {
        return loader.hasProperty(os, "GREENPASS_AUDIOSETTING");
    }

    /**
     * 是否有语言设置
     *
     * @param os
     * @return
     */
    public static boolean hasDevLanguageControl(int os) {
        return loader.hasProperty(os, "greenpass_language");
    }


    /**
     * 设备是否支持升级?
     * 后续升级设备不需要更改此地方
     * 如果升级设备加上FU属性即可
     *
     * @param os
     * @param cid
     * @return
     */
    public static boolean showFirmwareUpgrade(int os, String cid) {
        // Shows the upgrade entry only when the FU property exists and isShareDev(cid, os) is
        // false, so a non-empty cid or a product id the loader reports as unsupported hides it.
        return loader.hasProperty(os, "FU") && !isShareDev(cid, os);
    }

    /**
     * 是否支持有线
     *
     * @param os
     * @return
     */
    public static boolean supportWireBind(int os) {
        return loader.hasProperty(os, "WIREDMODE");
    }

    /**
     * 是否有全天录像
     *
     * @param os
     * @return
     */
    public static boolean hasAllDayRecord(int os) {
        return loader.hasProperty(os, "24RECORD");
    }

    /**
     * 是否有报警时间段设置
     *
     * @param os
     * @return
     */
    public static boolean hasAlarmPeriod(int os) {
        return loader.hasProperty(os, "ALARM_PERIOD");
    }

    /**
     * 是否有变焦
     *
     * @param os
     * @param cid
     * @return
     */
    public static boolean hasCameraZoom(int os, String cid) {
        return loader.hasProperty(os, "Automatic_zoom");
    }

    /**
     * 是否为门铃
     */
    public static boolean isDoorbell(int type) {
        // The binding type comes from the ADD_ENTRANCE property; getBindingType returns 0 when it
        // is missing or not numeric.
        int bindType = getBindingType(type);
        // A binding type of 11 through 20 marks a doorbell, as do raw types 6 and 15 whatever the
        // property says; for example ADD_ENTRANCE "12" gives true, and a missing property with
        // type 15 still gives true.
        return ((bindType > 10) && (bindType <= 20)) || type == 6 || type == 15;
    }

    /**
     * 是否支持微信消息通知
     */
    public static boolean showWechatRecv(Context context, int os) {
        // Accounts logged in through another login type never see the option, before any locale
        // check.
        if (PreferenceUtil.getIsOtherLoginType(context)) return false;
        Locale locale;
        // From API 24 the first entry of the default LocaleList, the user's top preference, is
        // used; older releases fall back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Builds language-country, so Chinese with country CN gives zh-CN; zh-TW or en-US fail the
        // comparison and return false.
        String country = locale.getLanguage() + "-" + locale.getCountry();
        if (!TextUtils.equals("zh-CN", country)) {
            SLog.i("country : " + country);
            return false;
        }
        // The product property is consulted only after the locale test passes.
        return loader.hasProperty(os, "VISITORS_CALL_WECHAT");
    }

    /**
     * 预览图样式
     *
     * @param context
     * @param os
     * @return
     */
    public static VideoViewFactory getPlayView(Context context, int os) {
        // A VIEW value of 鱼缸 selects VIEW_TYPE_RS_2 and 圆形 selects VIEW_TYPE_ROUND_1; any other
        // value, including a missing one, falls to the rectangle view because equals is called on
        // the literal.
        String view = loader.property(os, "VIEW");
        if ("鱼缸".equals(view)) {
            return new VideoViewFactory(context, VideoViewFactory.VIEW_TYPE_RS_2);
        } else if ("圆形".equals(view)) {
            return new VideoViewFactory(context, VideoViewFactory.VIEW_TYPE_ROUND_1);
        } else {
            return new VideoViewFactory(context, VideoViewFactory.VIEW_TYPE_RECTANGLE_0);
        }
    }

    /**
     * 报警间隔
     *
     * @param os
     * @return
     */
    public static boolean hasAlarmInterval(int os) {
        return loader.hasProperty(os, "INTERVAL_ALARM");
    }

    /**
     * Reads the same SD/HD key as hasHD_SD, so the two always agree.
     */
    public static boolean hasChangeStream(int os) {
        return loader.hasProperty(os, "SD/HD");
    }

    public static boolean hasAI(int os) {
        return loader.hasProperty(os, "AI_RECOGNITION");
    }

    public static boolean hasSensitivity(int os) {
        return loader.hasProperty(os, "SENSITIVITY");
    }

    /**
     * Integer device-type codes; declaration order is not numeric order, and the codes 11 to 20
     * fall in the binding-type range that isDoorbell accepts.
     */
    public static class DevType {

        public static final int DEFAULT_CAM = 0;//unknow
        public static final int OUTSIDE_CAM = 1;//弃用
        public static final int PTZ_CAM = 2;//360摄像机
        public static final int MINI_CAM = 3;//微型摄像机
        public static final int CLOUD_CAM = 4;
        public static final int TOSEE_CAMERA = 5;
        public static final int XIAOHUI_CAMERA = 6;
        public static final int CAMEAR = 15;
        public static final int TOSEE_DOORBELL = 14;//公模组门铃
        public static final int DEFAULT_BELL = 11;//未知门铃
        public static final int DOORBELL = 16;//普通门铃
        public static final int FACE_BELL = 13;//带人脸门铃
        public static final int POWER_BELL = 12;//带电线门铃
        public static final int BOAT_BELL =17;//船用门铃
        public static final int FIRE_LIGHT_CAM =18;//AI摄像机
        public static final int DEFAULT_CAM_WITH_QR =19;//360度云台摄像机
        public static final int CAM_AI_ME100 = 20;
        public static final int CAM_GREEN =21;

    }

    /**
     * 是否支持区域侦测
     *
     * @param pid
     * @return
     */
    public static boolean hasAreaDetection(int pid) {
        return loader.hasProperty(pid,"DETECTION_ZONE");
    }

    /**
     * SD is a separate key from SD/HD, so SD-card support and stream switching are configured
     * independently.
     */
    public static boolean hasSDCard(int os) {
        return loader.hasProperty(os, "SD");
    }

    /**
     * 设备是否支持LAN下载
     *
     * @param pid
     * @return
     */
    public static boolean canLanDownload(int pid) {
        return loader.hasProperty(pid, "LAN_DOWNLOAD");
    }

    /**
     * Fixed list of five ids, not read from the properties table; any other id returns false.
     */
    public static boolean showLandUseCase(int os) {
        return os == 4
                || os == 5
                || os == 7
                || os == 37
                || os == 82;
    }

    public static boolean hasCloudStorage(int os) {
        // Cloud storage is withheld below API 19 before the property is even checked.
        if (!isEnableCloudStorage()) return false;
        return loader.hasProperty(os, "CLOUD_STORAGE");
    }

    /**
     * Returns true when the product defines no CLOUD_MIN_VERSION, false when the device version is
     * empty, and true on an exact string match; otherwise compares dot-separated parts
     * numerically.
     */
    public static boolean overMinCloudStorageVersion(int os, String deversion) {
        String minVersion =
                loader.property(os, "CLOUD_MIN_VERSION");
        if (TextUtils.isEmpty(minVersion)) return true;
        if (TextUtils.isEmpty(deversion)) return false;
        if (TextUtils.equals(deversion, minVersion)) return true;
        Log.e("yun", "os:" + os + "  deversion:" + deversion + "  minversion:" + minVersion);
        // Parts are compared only up to the shorter list, so a device version equal to the minimum
        // on every shared part passes: device 3.1 against minimum 3.1.5 returns true.
        String[] minVersions = minVersion.split("\\.");
        String[] deverions = deversion.split("\\.");
        int minc = Math.min(minVersions.length, deverions.length);
        for (int i = 0; i < minc; i++) {
            // Despite the names, minV and minVc hold the device's part and deV and deVc the
            // minimum's part; only the device's part is checked for digits, and an empty part
            // counts as 0.
            String minV = deverions[i];
            if (!TextUtils.isDigitsOnly(minV)) {
                SLog.d("版本号不是纯数字，无法匹配");
                return false;
            }
            int minVc = TextUtils.isEmpty(minV) ? 0 : Integer.valueOf(minV);
            String deV = minVersions[i];
            int deVc = TextUtils.isEmpty(deV) ? 0 : Integer.valueOf(deV);
            // The first differing part decides: with minimum 3.1.5, device 3.0.9 gives 0 < 1 and
            // false, while device 3.2.0 gives 2 > 1 and true.
            if (minVc < deVc) {
                return false;
            } else if (minVc > deVc) {
                return true;
            }
        }
        return true;
    }

    public static boolean isEnableCloudStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 是否低电压
     *
     * @param os
     * @return
     */
    public static boolean isLowVoltage(int os) {
        return loader.hasProperty(os, "NTSC");
    }

    /**
     * 是否是全景
     *
     * @param os
     * @return
     */
    public static boolean isPanoram(int os) {
        String view = loader.property(os, "VIEW");
        // True for the same two VIEW values that getPlayView maps to non-rectangular views, so the
        // two agree for a given id.
        boolean flag = view != null && (TextUtils.equals(view, "鱼缸") || TextUtils.equals(view, "圆形"));
        return flag;
    }

    /**
     * 是否有视角设置
     *
     * @param os
     * @return
     */
    public static boolean isHasPerspective(int os) {
        return loader.hasProperty(os, "VIEWANGLE");
    }

    public static int numberOfCloudsPicture(int os) {
        // Only the presence of the key matters here, giving 3 or 1; getMessagePicNumber instead
        // reads the number stored under a different key.
        return loader.hasProperty(os, "THE_NUMBER_OF_IMAGES_DISPLAYED") ? 3 : 1;
    }

    /**
     * 是否支持人脸识别开关
     */
    public static boolean hasFaceRecognitionSwitch(int os) {
        return loader.hasProperty(os, "FACERECOGNITION_SWITCH");
    }

    public static boolean hasVehicleRecognition(int os) {
        return loader.hasProperty(os, "VEHICLE_DETECTION");
    }

    public static boolean hasMotionRecongnitionSwitch(int os) {
        return loader.hasProperty(os, "MOTIONDETECTION_SWITCH");
    }

    public static boolean hasBattery(int os) {
        return loader.hasProperty(os, "BATTERY");
    }

    public static boolean hasHD_SD(int os) {
        return loader.hasProperty(os, "SD/HD");
    }

    /**
     * 是否支持amazonAlexa语音
     */
    public static boolean hasAlexa(int os, String cid) {
        // The device's current version is looked up by cid in the JFGDevices singleton.
        String devVersion = JFGDevices.getInstance().getDeviceInfoByCid(cid).version;
        String alexaVersion = loader.property(os, "ALEXA_CRYING_SUPPORT_VERION");
        Log.i("robotAddress", "devVersion:" + devVersion + "os:" + os + "alexaVersion:" + alexaVersion + "os:" + os);
        // When both versions are non-empty, Alexa needs ALEXA_SERVICE and a compareVersion result
        // of 1 or 0 for the device version against the configured one; if either is null or empty
        // the version gate is skipped and ALEXA_SERVICE alone decides.
        if (devVersion != null && alexaVersion != null && !"".equals(alexaVersion) && !"".equals(devVersion)) {
            int result = StringUtils.compareVersion(devVersion, alexaVersion);
            return loader.hasProperty(os, "ALEXA_SERVICE") && (result == 1 || result == 0);
        }
        return loader.hasProperty(os, "ALEXA_SERVICE");
    }

    public static boolean hasOss(int os, String cid) {
        // Same gate as hasAlexa but keyed on CLOUD_MIN_VERSION, held in alexaVersion, and
        // CLOUD_STORAGE; it neither checks the API level as hasCloudStorage does nor uses
        // overMinCloudStorageVersion.
        String devVersion = JFGDevices.getInstance().getDeviceInfoByCid(cid).version;
        String alexaVersion = loader.property(os, "CLOUD_MIN_VERSION");
        if (alexaVersion != null && devVersion != null && !"".equals(alexaVersion) && !"".equals(devVersion)) {
            int result = StringUtils.compareVersion(devVersion, alexaVersion);
            return loader.hasProperty(os, "CLOUD_STORAGE") && (result == 1 || result == 0);
        }
        return loader.hasProperty(os, "CLOUD_STORAGE");
    }

    public static boolean multiTimeAndAudio(MsgCidData msgCidData) {
        // 版本号大于625的 0xA5(165) 和0x82(130)支持多次缩略图和小视频的消息
        if (msgCidData == null || msgCidData.version == null || !msgCidData.version.contains(".")) {
            return false;
        }
        // Parses the text after the last dot as an integer, so 3.0.626 passes and 3.0.625 does
        // not; the parse runs before the os test, and a non-numeric last segment makes
        // Integer.valueOf throw to the caller.
        return Integer.valueOf(msgCidData.version.substring(msgCidData.version.lastIndexOf(".") + 1)) > 625
                && (msgCidData.os == 0xA5 || msgCidData.os == 0x82);
    }

    public static boolean hasVoice(int os) {
        return loader.hasProperty(os, "WARMSOUND");
    }

    public static boolean isShareDev(String cid) {
        // Any non-empty cid counts as shared; null or empty does not.
        return !TextUtils.isEmpty(cid);
    }

    public static boolean isShareDev(String cid, int pid) {
        // Also treats a product id the loader does not support as shared, which
        // showFirmwareUpgrade relies on.
        return !TextUtils.isEmpty(cid) || !loader.isSupportedDevice(pid);
    }

    public static String getPropertiesVersion() {
        return loader.getVersion();
    }


    public static int getBindingType(int pid) {
        int bindType = 0;
        try {
            // Integer.valueOf throws on a missing or non-numeric value; the catch below logs it
            // and leaves the result at 0.
            bindType = Integer.valueOf(loader.property(pid, "ADD_ENTRANCE"));
        } catch (Exception e) {
            SLog.e("getBindingType error:" + e.getMessage());
            e.printStackTrace();
        }
        return bindType;
    }


    public static String getSSIDByOS(int pid) {
        return loader.property(pid, "SSID");
    }

    public static String getOSByPid(int pid) {
        return loader.property(pid, "OS");
    }

    public static String getMessageType(int pid) {
        return loader.property(pid, "FUNCTION_TYPE");
    }

    public static String getGreenLanguageType(int pid) {
        return loader.property(pid, "greenpass_language");
    }

    /**
     * 是否支持多线程，目前市面上摄像机都不支持多线程；
     *
     * @param os
     * @return true 表示支持多线程，否则不支持
     */
    public static boolean isMultiBlockDevice(int os) {
        return false;
    }

    /**
     * 是否是TOCO设备
     *
     * @param os
     * @return true 表示是TOCO设备
     */
    public static boolean isTOCODevice(int os) {
        return os == 1665 || os == 1010 || os == 1663;
    }

    /**
     * 设备是否联网
     *
     * @param type
     * @return
     */
    public static boolean isDevOnLine(int type) {
        // Status codes 1 to 5 and 10 count as online; 0, 6 to 9 and every other value do not.
        return type == 1 || type == 2 || type == 3
                || type == 4 || type == 5 || type == 10;
    }

    /**
     * 该设备是否快连设备
     *
     * @param os
     * @return
     */
    public static boolean isFastP2P(int os) {
        // Every id except 5, 7 and 15 is treated as fast-connect.
        return os != 5 && os != 7 && os != 15;
    }

    public static boolean isSupportScanQR(int os, String cid) {
        // Needs the LENS_SCAN_QR property and a cid at or above the product's minimum; without the
        // property the cid is never parsed.
        return loader.hasProperty(os, "LENS_SCAN_QR") ? checkScanQRMINCid(os, cid) : false;
    }

    public static boolean checkScanQRMINCid(int os, String devCid) {
        String minCid = loader.property(os, "MIN_LENS_SCAN_QR_CID");
        try {
            // Both sides are parsed as long, so cid 200000123 against minimum 200000100 passes; a
            // null, non-numeric or over-long value on either side throws and is reported as
            // unsupported.
            return Long.valueOf(devCid) >= Long.valueOf(minCid);
        } catch (Exception e) {
            SLog.e(e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSupportStatistic(int os) {
        return loader.hasProperty(os, "PASSENGERS_FLOW_STATISTICS");
    }

    public static boolean isSupportVoice(int os) {
        return loader.hasProperty(os, "VOICE");
    }

    public static boolean isSupportTalkBack(int os) {
        return loader.hasProperty(os, "TALKBACK");
    }

    public static boolean hasHumanoidDetection(int os) {
        return loader.hasProperty(os, "Humanoid_detection");
    }

    public static boolean hasDoorAccessFunction(int os) {
        return loader.hasProperty(os, "ACCESS_CONTROL");
    }

    public static boolean hasKaoqinFunction(int os) {
        return loader.hasProperty(os, "ATTENDANCE");
    }

    public static boolean hasTemperatureDetection(int os) {
        return  loader.hasProperty(os, "TEMPERATURE_DETECTION");
    }

    public static boolean hasMotionTrackDetection(int os) {
        return  loader.hasProperty(os, "MOTION_TRACK");
    }

    public static boolean hasDecielDetection(int os) {
        return  loader.hasProperty(os, "SETTING_DECIBEL");
    }

    public static boolean hasCryDetection(int os) {
        return loader.hasProperty(os, "CRYING_DETECTION");
    }

    public static boolean hasFaceCapture(int os) {
        return loader.hasProperty(os, "FACE_CAPTURE");
    }

    public static int getMessagePicNumber(int os) {
        String count = loader.property(os, "NUMBER_OF_PICTURES_DISPLAYED");
        // Returns the configured count only when it is a non-empty digit string, so "3" gives 3
        // while a missing value or "3a" gives 1.
        if(!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)) {
            return Integer.valueOf(count);
        }
        return 1;
    }
}
