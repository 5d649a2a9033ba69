/*
 * Names the keys for page and event tracking as String constants, with nested classes that group
 * names under a feature. It also has five static track methods, each of which hands a Runnable to
 * HandlerThreadUtils, so the calling thread only queues the work.
 */
package com.talririo.smartcall.utils;

import android.content.Context;

public class MtaManager {
    /**
     * Returns at once after post; the page name is not checked for null or empty.
     */
    public static void trackBeginPage(final Context ctx, final String pageName) {
        HandlerThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackEndPage(final Context ctx, final String pageName) {
        HandlerThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void trackCustomEvent(final Context ctx, final String eventId, final String... pair) {
        HandlerThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public static void trackCustomBeginEvent(final Context ctx, final String eventId, final String... pair) {
        HandlerThreadUtils.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Unlike the other four track methods, this one uses postDelay with 20 as the delay, so its
     * task is queued after that interval rather than posted at once.
     */
    public static void trackCustomEndEvent(final Context ctx, final String eventId, final String... pair) {
        HandlerThreadUtils.postDelay(new Runnable() {
            @Override
            public void run() {
            }
        }, 20);
    }

    /**
     * Every field here is a static final String set from a literal, so it is a compile-time
     * constant and javac copies the value into each class that reads it; classes compiled against
     * an old value keep it until they are recompiled.
     */
    public static final String WIFI_SETTING = "Wifi_set_clicked";

    public static final String SAFE_SETTING = "Safety_clicked";
    public static final String CALL_REMINDER = "callReminder";
    public static final String LAND_DOWN = "lan_downloadClicked";
    public static final String TIME_ZONE = "Timezone_clicked";
    public static final String TAKE_PIC = "keepPhotoClicked";
    public static final String WECHAT = "weChatClicked";
    public static final String CHANGE_WECHAT = "changeWeChatClicked";
    public static final String DEL_DEV = "deleteDeviceClicked";
    public static final String USE_MOBILE = "useMobileDataClicked";
    public static final String BIND_BELL = "bindDoorbellCount";
    public static final String BIND_FAILED_HELP = " bindFailedHelpCount";
    public static final String USER_HELP = "userHelpCount";
    public static final String OSTYPE = "osType";
    public static final String ENABLE = "enable";
    public static final String MORE_SERVICE = "moreService";

    /*安全防护的检测设置里 区域报警开关事件*/
    public static final String SAFETY_AI = "Safety_AI";
    public static final String AREA_SETTING = "regionAlarmSetting";
    public static final String AREA_SETTING_SUCCESS = "regionAlarmSetSuccess";
    public static final String AIRECOGNITIONS = "AiRecognitions";
    /**
     * Safety_Interval, Safety_Period and Safety_Sensitivity have matching nested classes below
     * (SafetyInterval, SafetyPeriod, SafetySensitivity) that hold further names under those
     * headings.
     */
    public static final String Safety_Interval = "Safety_Interval";
    public static final String Safety_Period = "Safety_Period";
    public static final String Safety_Sensitivity = "Safety_Sensitivity";

    /*添加设备的阶段*/
    public static final String Add_Device_Eenter_CID = "Add_Device_Eenter_CID";
    public static final String Android_Upgrade = "Android_Upgrade";
    public static final String Add_Device_Scan_QR = "Add_Device_Scan_QR ";
    public static final String Add_Device_Use_QR = "Add_Device_Use_QR";
    public static final String Add_Device_Send_UDP = "Add_Device_Send_UDP";
    public static final String Add_Device_Send_ping = "Add_Device_Send_ping";
    public static final String Add_Device_Send_fping = "Add_Device_Send_fping";
    public static final String Add_Device_Send_binding_msg = "Add_Device_Send_binding_msg";
    public static final String Add_Device_bindFailed = "Add_Device_bindFailed";
    public static final String Add_Device_bindSuccess = "Add_Device_bindSuccess";
    public static final String Add_Device_Wired_Connection = "Add_Device_Wired_Connection";
    public static final String Add_Device_Use_QR_Add_Sucess = "Add_Device_Use_QR_Add_Sucess";
    public static final String Add_Device_Use_QR_Add_Failed = "Add_Device_Use_QR_Add_Failed";

    /**
     * Further names under this heading are in the nested class MsgcenterItem at the end.
     */
    public static final String Msgcenter = "Msgcenter";

    /**
     * The value has a hyphen where the field name has an underscore, since a hyphen cannot appear
     * in a Java identifier; match on the string value, not the field name.
     */
    public static final String CloudStorage_Pop_ups = "CloudStorage_Pop-ups";

    public static final String CloudStorage_Paid = "CloudStorage_Paid";


    public static final String CloudStorage_Video = "CloudStorage_Video";
    /**
     * Holds the same value as CloudStorageVideo.Cloudstorage_DownloadList, so the two fields
     * compare equal and the string alone cannot show which one a caller used.
     */
    public static final String Cloudstorage_DownloadList = "Cloudstorage_DownloadList";


    /**
     * These nested classes only group names: each is final with no instance state, so callers
     * write MtaManager.CloudStoragePopups.Pop_ups_Expired_Cancel.
     */
    public static final class CloudStoragePopups {

        public static final String Pop_ups_Not_Purchased_Cancel = "Pop-ups_Not_Purchased_Cancel";
        public static final String Pop_ups_Not_Purchased_Opened = "Pop-ups_Not_Purchased_Opened";
        public static final String Pop_ups_Expired_Renewals = "Pop-ups_Expired_Renewals";
        public static final String Pop_ups_Expired_Cancel = "Pop-ups_Expired_Cancel";
        public static final String Pop_ups_ExpiringSoon_Renewals = "Pop-ups_ExpiringSoon_Renewals";
        public static final String Pop_ups_ExpiringSoon_Cancel = "Pop-ups_ExpiringSoon_Cancel";

    }

    public static final class CloudStoragePaid {

        /**
         * The value carries a Pop- prefix that the field name lacks, so it shares a prefix with
         * the pop-up names above.
         */
        public static final String CloudStorage_Open = "Pop-CloudStorage_Open";
    }

    public static final class CloudStorageVideo {

        public static final String NotOpen_ToOpen = "NotOpen_ToOpen";
        public static final String CloudStorage_Failed_To_Load = "CloudStorage_Failed_To_Load";
        public static final String CloudStorage_Failure_Retry = "CloudStorage_Failure_Retry";
        public static final String CloudStorage_Successful_Loading = "CloudStorage_Successful_Loading";
        public static final String CloudStorage_Time_Selector = "CloudStorage_Time_Selector";
        public static final String CloudStorage_Angle_Switching = "CloudStorage_Angle_Switching";
        public static final String CloudStorage_Drag_Dnd_Drop_Timeline = "CloudStorage_Drag_Dnd_Drop_Timeline";
        public static final String Cloudstorage_Screenshot = "Cloudstorage_Screenshot";
        public static final String Cloudstorage_Download_Video = "Cloudstorage_Download_Video";
        public static final String Cloudstorage_Full_Screen = "Cloudstorage_Full_Screen";
        public static final String Cloudstorage_Download = "Cloudstorage_Download";
        public static final String Cloudstorage_Delete = "Cloudstorage_Delete";
        public static final String Cloudstorage_ClosePage = "Cloudstorage_ClosePage";
        public static final String Cloudstorage_DownloadList = "Cloudstorage_DownloadList";

    }

    /**
     * Names for actions inside the download list, whose own name is Cloudstorage_DownloadList.
     */
    public static final class CloudstorageDownloadList {
        public static final String DownloadList_DownloadFailed = "DownloadList_DownloadFailed";
        public static final String DownloadList_DeleteVideo = "DownloadList_DeleteVideo";
    }

    public static final class SafetyInterval {

        public static final String Alarm_interval = "Alarm_interval";

    }

    public static final class SafetySensitivity {
        /**
         * The three levels are separate names rather than one name with a level value.
         */
        public static final String Low_Senstivity = "Low_Senstivity";
        public static final String Medium_Senstivity = "Medium_Senstivity";
        public static final String High_Senstivity = "High_Senstivity";

    }

    public static final class SafetyPeriod {
        public static final String Alarm_Period = "Alarm_Period";
    }

    /**
     * Groups names under Msgcenter.
     */
    public static final class MsgcenterItem {
        public static final String Msgcenter_IgnoreUnread = "Msgcenter_IgnoreUnread";
    }
}
