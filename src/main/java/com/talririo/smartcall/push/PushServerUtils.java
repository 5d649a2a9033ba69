/*
 * Turns decoded pushes into notifications or incoming-call screens, and registers push tokens with
 * the servers. The warning, offline, low-battery, plain-text and empty handlers all post
 * notification id 1, while bell calls use id 2. Bell calls go through handlerBellcall, which
 * either posts a notification or starts the call activity, depending on a stored preference. Two
 * static fields carry state between calls: the lazily created background handler and the time of
 * the last bell notification.
 */
package com.talririo.smartcall.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.doorbell.DoorBellCalledActivity;
import com.talririo.smartcall.activity.doorbell.ToseeDoorbellCallActivity;
import com.talririo.smartcall.activity.message.MessageActivity;
import com.talririo.smartcall.activity.video.TOCOHistoryVideoActivity;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.LastVisitor;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgClientBellPress;
import com.talririo.smartcall.entity.msg.MsgPush;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSetToken;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.NotificationUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

public class PushServerUtils {

    private static final String TAG = "PushServerUtils";
    public static final int PUSH_FROM_SERVER = 0; // 服务器推送
    public static final int PUSH_FROM_HW = 1; // 华为推送
    public static final int PUSH_FROM_GCM = 2; // google推送
    public static final int PUSH_FROM_LAN = 3; // 局域网推送

    /**
     * 全局的Handler
     */
    public static Handler mHandler;

    /**
     * Created on first use. The thread is started before its looper is requested, because
     * HandlerThread only has a looper once it is running.
     */
    public static Handler getHandler() {
        if (null == mHandler) {
            HandlerThread handlerThread = new HandlerThread("PushServerUtils-thread");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * 注册token
     */
    public static void setupToken(final Context context) {
        // Without a session nothing is sent on this call; an automatic login is started and the
        // method returns.
        if (!AppConnector.getInstance().isSessionAvailable()) {
            AppConnector.getInstance().loginToServerAuto();
            return;
        }
        String gToken = PreferenceUtil.getGoogleFcmToken(context);
        String hwToken = PreferenceUtil.getHuaweiToken(context);
        // Both tokens can be sent in one call. The Google token also goes to the tosee helper and
        // is sent with type code 11, while the Huawei token uses 13.
        if (!TextUtils.isEmpty(gToken)) {   //google 推送
            setupToseeFcmToken(context, gToken);
            byte[] tadBytes = new MsgCidSetToken(gToken,
                    context.getPackageName(), 11).toBytes();
            AppConnector.getInstance().checkSessionAndSendBytes(tadBytes);
            SLog.i("send token google: " + gToken);
        }

        if (!TextUtils.isEmpty(hwToken)) {  //huawei推送
            byte[] hwBytes = new MsgCidSetToken(hwToken,
                    context.getPackageName(), 13).toBytes();
            AppConnector.getInstance().checkSessionAndSendBytes(hwBytes);
            SLog.i("send token huawei: " + hwToken);
        }
    }

    /**
     * 注册或更新tosee设备的google token
     */
    public static void setupToseeFcmToken(Context context, String gToken) {
        ToseePushHelper.getInstance().setupFCMToken(context, gToken);
    }

    /**
     * 门铃呼叫界面是否已在最前
     */
    public synchronized static boolean isCalled() {
        boolean ret = false;
        AppManager mAppManager = AppManager.getAppManager();
        if (mAppManager.isActivityTop(DoorBellCalledActivity.class.getName())) {
            ret = true;
        }
        return ret;
    }

    /**
     * 处理报警信息,服务器推送
     */
    public synchronized static void handlerWarnMsg(final Context context, MsgPush msg) {
        // Acts only when Utils.isRunOnBackground returns true. Notification 1 is cancelled first.
        // A push of type 3 with a non-empty objects array gets the AI-detection text; anything
        // else, including a null msg (which passes an empty cid), goes to handlerWarnNormal.
        if (!Utils.isRunOnBackground(context)) return;

        NotificationUtil.cancelNotifycationById(context, 1);
        if (msg != null && msg.push_type == 3 && msg.objects != null && msg.objects.length > 0) {
            NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                    Utils.getApplicationName(context),
                    String.format("%s %s", context.getString(R.string.DETECTED_AI), StringUtils.getAIText(msg.objects)),
                    PreferenceUtil.getKeySetIsOpenVoice(context),
                    PreferenceUtil.getKeySetIsOpenVibrate(context),
                    new Intent(context, MessageActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            Log.i(TAG, "handlerWarnMsg");
        } else {
            handlerWarnNormal(context, msg != null ? msg.cid : "", "local push");
        }
    }

    /**
     * 处理报警信息,服务器推送
     */
    public static void handlerWarnNormal(final Context context, String sourDevice, String msgType) {
        // Also gated on the background check. MyService.mNum is incremented for each notification
        // posted here.
        if (!Utils.isRunOnBackground(context)) return;
        String title = context.getString(R.string.receive_new_news);
        MyService.mNum++;
        Intent intent;
        //判断消息类型：普通消息UUID，Tosee消息did
        if (sourDevice.contains("TOUSA") || sourDevice.contains("TOSEE")) {
            String cid = DevicePropsManager.getInstance().getCidBySN(sourDevice);
            Log.i(TAG, "handle cid is: " + cid);
            intent = new Intent(context, TOCOHistoryVideoActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("cid", cid);
        } else {
            intent = new Intent(context, MessageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                Utils.getApplicationName(context), title,
                PreferenceUtil.getKeySetIsOpenVoice(context),
                PreferenceUtil.getKeySetIsOpenVibrate(context),
                intent);
        Log.i(TAG, "handlerWarnNormal");
    }

    /**
     * Unlike the warning handlers, this has no background check. The cid is joined directly onto
     * the localized text with no separator.
     */
    public static void handlerOfflineWarn(final Context context, String cid) {
        NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                Utils.getApplicationName(context), cid + context.getString(R.string.OFFLINE_ERR),
                PreferenceUtil.getKeySetIsOpenVoice(context),
                PreferenceUtil.getKeySetIsOpenVibrate(context), new Intent(context,
                        MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        Log.i(TAG, "handlerOfflineWarn");
    }

    /**
     * Same shape as the offline notice: no background check, and the cid is prefixed to the
     * low-power text.
     */
    public static void handlerLowpowerWarn(final Context context, String cid) {
        NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                Utils.getApplicationName(context),
                cid + context.getString(R.string.Tap1_LowPower),
                PreferenceUtil.getKeySetIsOpenVoice(context),
                PreferenceUtil.getKeySetIsOpenVibrate(context),
                new Intent(context, MessageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        Log.i(TAG, "handlerLowpowerWarn");
    }

    public static void handlerPlainTextNotification(Context context, String msg) {
        NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                Utils.getApplicationName(context), msg,
                PreferenceUtil.getKeySetIsOpenVoice(context),
                PreferenceUtil.getKeySetIsOpenVibrate(context),
                new Intent(context, MessageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        Log.i(TAG, "handlerPlainTextNotification");
    }

    /**
     * Looks the device up by did. An unknown did is logged and dropped, so no call screen or
     * notification appears.
     */
    public static void doToseeDoorbell(Context context, String did) {
        MsgCidData deviceInfoBySN = DevicePropsManager.getInstance().getDataByDid(did);
        if (deviceInfoBySN == null) {
            SLog.i(" 找不到tosee的门铃设备 did:" + did);
            return;
        }

        Intent intent = getToseeBellIntent(context, deviceInfoBySN);
        handlerBellcall(context, deviceInfoBySN, intent);
    }

    public static void doDoorBellCall(Context context, MsgClientBellPress msgClientBellData, boolean isFromActívePush, int origPushType) {

        // The caller must be a device known to JFGDevices; otherwise the call is only logged.
        MsgCidData deviceInfoByCid = JFGDevices.getInstance().getDeviceInfoByCid(msgClientBellData.caller);
        if (null == deviceInfoByCid) {
            SLog.i(" recv " + msgClientBellData.caller + " call !!");
            return;
        }
        PropertiesLoader.getInstance().findTagValueByOs(deviceInfoByCid.os, "CALL", false);
        PropertiesLoader.getInstance().findTagValueByOs(deviceInfoByCid.os, "CALL", true);

        Intent bellintent = PushServerUtils.getIntent(context, deviceInfoByCid, msgClientBellData.time, isFromActívePush, false, origPushType, msgClientBellData.url);
        bellintent.putExtra("cover_url", msgClientBellData.url);
        SLog.i("start doorbell activity form: " + origPushType);
        handlerBellcall(context, deviceInfoByCid, bellintent);
    }

    /**
     * 访客来电
     */
    public static void doVisitorCall(Context context, LastVisitor visitor, boolean isFromActívePush, int origPushType) {
        if (visitor == null) return;

        SLog.i(" recv " + visitor.name + " call !!");

        MsgCidData data = new MsgCidData();
        data.cid = visitor.cid;
        // The alias falls back to the cid when the visitor name is empty.
        data.alias = "".equals(visitor.name) ? visitor.cid : visitor.name;

        Intent intent = PushServerUtils.getIntent(context, data, visitor.visitorTime, isFromActívePush, false, origPushType);
        intent.putExtra("callType", DeviceParamUtil.CAMERA);
        intent.putExtra("cover_url", visitor.imgUrl);
        SLog.i("start doorbell activity form: " + origPushType);

        handlerBellcall(context, data, intent);
    }

    /**
     * Time of the last posted bell notification, in milliseconds. It starts at 0, so the first
     * call always passes the 3-second check.
     */
    public static long lastDoorbellNotificationTamp;

    /**
     * Example in notification mode: a call at 10000 ms is posted, and a call at 12000 ms is
     * dropped because 2000 < 3000. A call at 13500 ms is posted; it removes the earlier pending
     * cancel and schedules a new 30-second cancel. In activity mode the 3-second rule does not
     * apply; the only guard is isCalled.
     */
    private static void handlerBellcall(Context context, MsgCidData data, Intent bellIntent) {
        // 先检查用户是否设置过呼叫来电显示Notification
        boolean isDoorBnotification = PreferenceUtil.getDoorBellIncallNotication();
        if (isDoorBnotification) {
            // 两次来电间隔要大于3秒
            if (System.currentTimeMillis() - lastDoorbellNotificationTamp < 3000) {
                // A throttled call produces neither a notification nor an activity.
                return;
            } else {
                // 显示Notification
                NotificationUtil.notifycation(context, 2, R.drawable.icon_notify
                        , Utils.getApplicationName(context),
                        data.getFinalAlias() + ":"
                                + context.getString(R.string.someone_call)
                        , PreferenceUtil.getKeySetIsOpenVoice(context)
                        , PreferenceUtil.getKeySetIsOpenVibrate(context)
                        , bellIntent);
                lastDoorbellNotificationTamp = System.currentTimeMillis();
                // 30秒后取消掉这个Notification
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationUtil.cancelNotifycationById(context, 2);
                    }
                }, 30 * 1000);
            }
        } else {
            if (isCalled()) {
                SLog.e("Has some doorbell calling !!!");
                return;
            }
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // every bell intent built in this class sets.
            context.startActivity(bellIntent);
        }
    }

    /**
     * Delegates with origPushType -1 and no cover URL.
     */
    public static Intent getIntent(Context context, MsgCidData data, long bellTime, boolean isFromActívePush, boolean isInLan) {
        return getIntent(context, data, bellTime, isFromActívePush, isInLan, -1);
    }

    /**
     * Same extras and flags as the six-argument overload, plus the cover URL and a pushscheme
     * deep-link data URI. The URI form of the intent is built only for logging.
     */
    public static Intent getIntent(Context context, MsgCidData data, long bellTime, boolean isFromActívePush, boolean isInLan, int origPushType, String url) {
        Intent intent = new Intent(context, DoorBellCalledActivity.class)
                .putExtra("CIDINFO", data.cid)
                .putExtra("DOOR_BELL_TIME", bellTime)
                .putExtra("IS_ACTIVE_CHECK_BELL", isFromActívePush)
                .putExtra("isInLan", isInLan)
                .putExtra("key_start_ui", System.currentTimeMillis())
                .putExtra("from", origPushType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cover_url", url);
        intent.setData(Uri.parse("pushscheme://" + context.getPackageName() + "/deeplink?"));
        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Log.d("DoorBellCalledActivity intentUri", intentUri);
        return intent;
    }

    public static Intent getIntent(Context context, MsgCidData data, long bellTime, boolean isFromActívePush, boolean isInLan, int origPushType) {
        return new Intent(context, DoorBellCalledActivity.class)
                .putExtra("CIDINFO", data.cid)
                .putExtra("DOOR_BELL_TIME", bellTime)
                .putExtra("IS_ACTIVE_CHECK_BELL", isFromActívePush)
                .putExtra("isInLan", isInLan)
                .putExtra("key_start_ui", System.currentTimeMillis())
                .putExtra("from", origPushType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }


    /**
     * Carries the serial number as "did" along with the display alias and os, for the tosee call
     * screen.
     */
    public static Intent getToseeBellIntent(Context context, MsgCidData data) {
        return new Intent(context, ToseeDoorbellCallActivity.class)
                .putExtra("CIDINFO", data.cid)
                .putExtra("did", data.sn)
                .putExtra("devname", data.getFinalAlias())
                .putExtra("os", data.os)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Fallback notification used whenever a push arrives with no usable content.
     */
    public static void handlerEmptyNotification(final Context context) {
        NotificationUtil.notifycation(context, 1, R.drawable.icon_notify,
                Utils.getApplicationName(context),
                context.getString(R.string.receive_new_news),
                PreferenceUtil.getKeySetIsOpenVoice(context),
                PreferenceUtil.getKeySetIsOpenVibrate(context),
                new Intent(context, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        Log.i(TAG, "handlerEmptyNotification");
    }

}
