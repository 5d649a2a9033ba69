/*
 * Picks drawable resource ids for a device entry. getOsDrawable maps a numeric os code plus an
 * online flag to a device icon, and getSignalDrawable maps a network type and rssi to a signal
 * icon or 0. Both are stateless static lookups built on switch statements.
 */
package com.talririo.smartcall.utils;

import com.talririo.jiafeigou.R;

public class DeviceIconUtils {

    /**
     * 获取设备  图标
     *
     * @param os       设备系统类型
     * @param isOnline 是否在线
     * @return 图标资源id
     */
    public static int getOsDrawable(int os, boolean isOnline) {
        // This starting value never survives, since every case, including default, assigns a new
        // id.
        int osDrawable = R.drawable.offline_yuntai_version;
        // Several codes share one icon pair through fall-through labels. Each branch chooses the
        // online or offline variant of its pair from isOnline.
        switch (os) {
            case 6:
            case 15: {// 门铃版
                osDrawable = isOnline ? R.drawable.icon_doorbell_online : R.drawable.icon_doorbell_offline;
                break;
            }
            case 8: {// iHome
                osDrawable = isOnline ? R.drawable.icon_ihome_online : R.drawable.icon_ihome_offline;
                break;
            }
            case 82:
            case 107:
            case 130:
            case 153:
            case 165: {// 户外摄像机
                osDrawable = isOnline ? R.drawable.icon_cam_outdoor_online : R.drawable.icon_cam_outdoor_offline;
                break;
            }
            case 61:// Ai access
                osDrawable = isOnline ? R.drawable.aiaccess_icon : R.drawable.aiaccess_offline_icon;
                break;
            case 1663:
            case 133:
            case 1010: {// 电池版本
                osDrawable = isOnline ? R.drawable.page_battery_version : R.drawable.offline_battery_version;
                break;
            }
            case 150:
            case 163:
            case 340:
            case 164: {
                osDrawable = isOnline ? R.drawable.new_yuntai_version : R.drawable.offline_yuntai_version;
                break;
            }
            case 52:
            case 62: {// 门铃电源版本
                osDrawable = isOnline ? R.drawable.icon_doorbell_powerversion_online : R.drawable.icon_doorbell_powerversion_offline;
                break;
            }
            case 134: {
                osDrawable = isOnline ? R.drawable.square_version_icon : R.drawable.square_version_offline_icon;
                break;
            }
            case 178:
                osDrawable = isOnline ? R.drawable.mb200_icon : R.drawable.mb200_offline_icon;
                break;
            case 149: {// 小灰
                osDrawable = isOnline ? R.drawable.xiaohui_icon_online : R.drawable.xiaohui_icon_offline;
                break;
            }
            case 106: {// 云台版
                osDrawable = isOnline ? R.drawable.page_yuntai_version : R.drawable.offline_yuntai_version;
                break;
            }
            case 300:
            case 301:
            case 302:
                osDrawable = isOnline ? R.drawable.md100_icon : R.drawable.md100_offline_icon;
                break;
            case 361:
                osDrawable = isOnline ? R.drawable.greenvideo_icon : R.drawable.green_video_offline_icon;
                break;
            case 1665:
                osDrawable = isOnline ? R.drawable.tosee_doorbell_online : R.drawable.tosee_doorbell_offline;
                break;
            case 347:
                osDrawable = isOnline ? R.drawable.me100_icon : R.drawable.me100_offline_icon;
                break;
            // Any code not listed above, including negative ones, gets the generic camera pair.
            default:
                osDrawable = isOnline ? R.drawable.icon_camera_online : R.drawable.icon_camera_offline;
                break;
        }
        return osDrawable;
    }

    /**
     * 获取信号图标
     *
     * @param networkType 网络类型
     * @param rssi        信号强度
     * @return 0表示不显示图标
     */
    public static int getSignalDrawable(int networkType, int rssi) {
        switch (networkType) {
            case 1:// wifi
            {
                // Wi-Fi bars by rssi: 1–34 gives signal1, 35–79 gives signal2, and 80–100 gives
                // signal3; for example, rssi 50 yields wifi_signal2. A value of 0 or less, or
                // above 100, matches no band and breaks out to return 0.
                if (rssi > 0 && rssi < 35) {
                    return R.drawable.wifi_signal1;
                } else if (rssi >= 35 && rssi < 80) {
                    return R.drawable.wifi_signal2;
                } else if (rssi >= 80 && rssi <= 100) {
                    return R.drawable.wifi_signal3;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {// 移动网络
                // All four mobile types share one icon regardless of rssi.
                return R.drawable.gprs_signal_middle;
            }
            case 10: // 有线
            {
                return R.drawable.wired_signal_online;
            }
            default:
                break;
        }
        // Reached for unknown network types and for out-of-range Wi-Fi rssi.
        return 0;
    }

}
