/*
 * Holds the string keys used to read entries of the device attribute table, plus two CID length
 * constants. PropertyFile reads OS, PID and CIDPREFIX from each entry to build its lookup caches.
 * PropertiesLoader reads OS and PID when resolving a CID to an OS type. A key passed to
 * PropertiesLoader.hasProperty or findTagValueByOs is upper-cased before the map lookup.
 */
package com.talririo.smartcall.pty;

/**
 * A constant holder only: every member is a public static final value.
 */
public class DevKey {

    /**
     * PRODUCT, DEVICE and TZ are keys whose string value equals the constant name.
     */
    public static final String PRODUCT = "PRODUCT";
    public static final String DEVICE = "DEVICE";
    public static final String TZ = "TZ";
    //设备系统类型
    public static final String OS = "OS";
    //devices system version
    public static final String SYSVERSION = "SYSVERSION";
    //ip address
    public static final String IP = "IP";
    //mac address
    public static final String MAC = "MAC";
    /**
     * An all-caps key like this one matches the table unchanged after lookups upper-case the tag.
     */
    public static final String NTSC = "NTSC";
    //支持的CID前缀
    public static final String CIDPREFIX = "CIDPREFIX";

    /**
     * Key string equals the constant name.
     */
    public static final String AUTORECORD = "AUTORECORD";

    //租户id
    public static final String PID = "PID";
    //设备软件版本
    public static final String SOFTVERSION = "SOFTVERSION";

    //当前最小支持的云录版本
    public static final String CLOUD_MIN_VERSION = "CLOUD_MIN_VERSION";

    /**
     * 表示设备是否展示电量
     */
    public static final String POWER = "POWER";

    /**
     * 设备联网状态，是否空接
     */
    public static final String STANDBY = "STANDBY";

    /**
     * 云存储
     */
    public static final String CLOUD_STORAGE = "CLOUD_STORAGE";
    /**
     * 表示设备是否展示电量
     */
    public static final String BATTERY = "BATTERY";
    /**
     * 是否绑设备到账户
     */
    public static final String BINDING_TYPE = "ADD_ENTRANCE";
    /**
     * 功能类型 CAM 或 DB
     */
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    /**
     * 设备广域网还是内网模式(单独控制)
     */
    public static final String WIREDMODE = "WIREDMODE";

    /**
     * 表示设备是否初始化
     */
    public static final String EMPTIED = "EMPTIED";

    /**
     * 通话通道,如果含有AP表示设备支持AP
     */
    public static final String CALL = "CALL";

    /**
     * 表示是否支持WIFI
     */
    public static final String WIFI = "WIFI";

    /**
     * 目前标识是广域网还是内网
     */
    public static final String AP = "AP";

    /**
     * 电信通道，表示是否支持FU
     */
    public static final String FU = "FU";

    /**
     * 标识当前是否处于AP通讯模式
     */
    public static final String APCONNECTTING = "APCONNECTTING";

    /**
     * WIFI_INFO and SN are plain keys whose value equals their name.
     */
    public static final String WIFI_INFO = "WIFI_INFO";

    public static final String SN = "SN";


    /**
     * 发送语音
     */
    public static final String VOICE = "VOICE";

    /**
     * 客户端控制红外开/关
     */
    public static final String INFRAREDVISION = "INFRAREDVISION";

    /**
     * 支持云录的字段  24小时录像
     */

    public static final String ALLDAYRECORD = "24RECORD";

    /**
     * 设备主动呼叫小程序
     */
    public static final String WECHAT_RECV = "VISITORS_CALL_WECHAT";

    /**
     * PROTECTION, REMOTE_CONTROL, REMOTE_VIEW and SSID below are keys whose string value equals
     * the constant name.
     */
    public static final String PROTECTION = "PROTECTION";


    public static final String REMOTE_CONTROL = "REMOTE_CONTROL";

    public static final String REMOTE_VIEW = "REMOTE_VIEW";

    public static final String SSID = "SSID";
    /**
     * 本地录像支持区分高清还是标清
     */
    public static final String SD_HD = "SD/HD";
    /**
     * Separate from SD_HD above, whose value "SD/HD" contains a slash. PropertyFile splits only
     * the CIDPREFIX value on "/", so that key is read as one whole string.
     */
    public static final String SD = "SD";
    /**
     * 设备视角翻转角度
     */
    public static final String LENS_ROTATION_ANGLE = "LENS_ROTATION_ANGLE";
    /**
     * 扫码功能
     */
    public static final String LENS_SCAN_QR = "LENS_SCAN_QR";
    /**
     * 显示cid二维码
     */
    public static final String MIN_LENS_SCAN_QR_CID = "MIN_LENS_SCAN_QR_CID";

    /**
     * 设备间隔时长或者视频时长
     */
    public static final String INTERVAL_ALARM = "INTERVAL_ALARM";
    /**
     * 移动追踪（小摄像机）
     */
    public static final String MOTION_TRACK_DETECTION = "MOTION_TRACK";
    /**
     * 人形检测（小摄像机AI）
     */
    public static final String HUMANOID_DETECTION = "Humanoid_detection";

    /**
     * 人脸抓拍（小摄像机AI）
     */
    public static final String FACE_CAPTURE = "FACE_CAPTURE";


    /**
     * 设置门禁功能开关
     */
    public static final String FACERECOGNITION_SWITCH = "FACERECOGNITION_SWITCH";

    /**
     * 设置门禁功能按钮
     */
    public static final String FACE_MENU = "FACE_BUTTON";
    /**
     * 门禁检测
     */
    public static final String DOOR_ACCESS_DETECTION = "ACCESS_CONTROL";
    /**
     * 车辆检测
     */
    public static final String VEHICLE_DETECTION = "VEHICLE_DETECTION";
    /**
     * 温度检测
     */
    public static final String TEMPERATURE_DETECTION = "TEMPERATURE_DETECTION";

    /**
     * 客流统计
     */
    public static final String PASSENGERS_FLOW_STATISTICS = "PASSENGERS_FLOW_STATISTICS";

    /**
     * 门禁
     */
    public static final String ACCESSCONTROL_MENU = "ACCESSCONTROL_BUTTON";

    /**
     * Several values in this class differ from their constant name: for example, INFRARED maps to
     * "INFRARED_SWITCH" and FACE_MENU to "FACE_BUTTON". Search table data by the string value, not
     * the name.
     */
    public static final String WARMSOUND = "WARMSOUND";

    /**
     * 移动侦测开关
     */

    public static final String MOTIONDETECTION_SWITCH = "MOTIONDETECTION_SWITCH";

    /**
     * 探照灯
     */
    public static final String INFRARED = "INFRARED_SWITCH";

    /**
     * Key string equals the constant name.
     */
    public static final String SENSITIVITY = "SENSITIVITY";

    /**
     * 转向追踪
     */
    public static final String AUTOMATIC_ZOOM = "Automatic_zoom";

    /**
     * 设备支持的语音包
     */
    public static final String GREENPASS_LANGUAGE = "greenpass_language";


    /**
     * 对讲
     */
    public static final String TALKBACK = "TALKBACK";

    /**
     * 通话间隔
     */
    public static final String ALARM_PERIOD = "ALARM_PERIOD";
    /**
     * 打卡按钮
     */
    public static final String ATTENDANCE_MENU = "ATTENDANCE_BUTTON";

    /**
     * 通话连接
     */
    public static final String HANGUP = "HANGUP";
    /**
     * 硬件启动时间
     */
    public static final String UPTIME = "UPTIME";
    /**
     * 标准分辨率
     */
    public static final String VIDEO = "VIDEO";

    /**
     * 检测区域
     */
    public static final String DETECTION_ZONE = "DETECTION_ZONE";


    /**
     * 局域网下载
     */
    public static final String LAN_DOWNLOAD = "LAN_DOWNLOAD";

    /**
     * Values such as "Humanoid_detection", "Automatic_zoom" and "greenpass_language" are in mixed
     * or lower case. findTagValueByOs upper-cases the tag, so they are looked up as, for example,
     * "AUTOMATIC_ZOOM".
     */
    public static final String LED = "LED";

    /**
     * 智能眼显示方式
     */
    public static final String VIEWANGLE = "VIEWANGLE";

    /**
     * 啼哭检测
     */
    public static final String CRYING_DETECT = "CRYING_DETECTION";

    /**
     * 分贝检测
     */
    public static final String DECIEL_DETECT = "SETTING_DECIBEL";

    /**
     * AI 人工智能识别
     */

    public static final String AI = "AI_RECOGNITION";

    /**
     * 考勤检测
     */
    public static final String KAOQIN_DETECTION = "ATTENDANCE";

    /**
     * 智能眼要求月子模式版本
     */
    public static final String ALEXA_CRYING_SUPPORT_VESRION = "ALEXA_CRYING_SUPPORT_VERION";

    /**
     *  cloud_card_picture_display 显示图片数量
     */
    public static final String NUMBER_OF_PICTURES_DISPLAYED = "NUMBER_OF_PICTURES_DISPLAYED";

    /**
     * cloud_card_picture_display 显示云图片数量
     */
    public static final String NUMBER_OF_CLOUDS_PICTURE_DISPLAYED = "THE_NUMBER_OF_IMAGES_DISPLAYED";

    /**
     * Alexa 服务
     */
    public static final String ALEXA_SERVICE = "ALEXA_SERVICE";

    /**
     * 视角模式
     */
    public static final String VIEW_MODE = "VIEW_MODE";

    /**
     * 视角
     */
    public static final String VIEW = "VIEW";


    /**
     * The value "GREENPASS_AUDIOSETTING" differs from the constant name.
     */
    public static final String GREENPASS_VOLUME_SET = "GREENPASS_AUDIOSETTING";


    /**
     * Key string equals the constant name.
     */
    public static final String VALUE = "VALUE";

    /**
     * CID字符串长度为10或12用于区分商家
     */
    public static final int CID_SUFFIX_LENGTH = 6;
    /**
     * Equals the literal 4 that PropertyFile passes to StringUtils.parseCidPrefix when keying its
     * CID-prefix cache. Together with the 6-character suffix it gives the 10-character CID named
     * above.
     */
    public static final int CID_PREFIX_LENGTH = 4;


}
