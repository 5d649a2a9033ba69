/*
 * Server endpoints kept in mutable statics so later server messages can replace the defaults, plus
 * fixed device kinds and the QR code lifetime.
 */
package com.talririo.publicApi;

/**
 * 服务器地址：登录服务器（消息 1 下发）和 web 服务器（消息 18 下发），启动时的默认值在这里
 */
public class Constants {

    public static String ADDR = "cam-service.example";

    public static int CONFERENCE_PORT = 443;

    public static String WEB_ADDR = "cam-service.example";

    public static int WEB_PORT = 80;

    /**
     * 消息图片路径的两种设备：带人脸识别的 AI 设备和普通设备
     */
    public static final int JFG_DEVICE = 0;

    public static final int AI_DEVICE = 1;

    /**
     * 绑定二维码的有效时间（毫秒），过期后重新上报随机数
     */
    public static final long QRcode_validate_time = 60 * 1000L;
}
