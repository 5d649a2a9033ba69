/*
 * Routes decoded msgpack notifications from AppMsgManager to a handler chosen by message id, and
 * posts door-sensor open/close notifications. Nothing is handled until initNotificationManager
 * registers the listener. Each notification is filtered, then switched on msgId. For id 1066 the
 * push type decides the next step: hand the message to PushServerUtils on a background thread, or
 * show a magnetic-sensor notification while the app is in the background. Door notifications
 * cancel notification id 4 and then post again under id 4, appending the shared MyService.mNum
 * counter to the text.
 */
package com.talririo.smartcall.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.efamily.magnetic.MagneticActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgPush;
import com.talririo.smartcall.push.PushServerUtils;
import com.talririo.smartcall.utils.AppBackgroundChecker;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.NotificationUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

public class AppNotificationManager {

    private static AppNotificationManager sInstance;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two first callers
     * cannot both construct it.
     */
    public static AppNotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (AppNotificationManager.class) {
                if (sInstance == null) sInstance = new AppNotificationManager();
            }
        }
        return sInstance;
    }

    public void initNotificationManager() {
        AppMsgManager.getInstance().addListener(this::handleMsgpackNotification);
    }

    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification){
        // Drops anything that is not a notify message, and anything that did not decode cleanly,
        // before the msgId switch.
        if (!MsgpackNotificationHelper.isNotifyMessage(notification) || !MsgpackNotificationHelper.isSafe(notification)) return;

        int notifyMsgId = notification.msgId();
        // Ids other than 1066, 16 and 29 fall through the switch and are ignored.
        switch (notifyMsgId) {
            case 1066:
                handleClientPushNotification(notification);
                break;
            case 16:
                handleBellPressNotification(notification);
                break;
            case 29:
                handleEFamilyCallClientNotification(notification);
                break;
        }
    }

    private void handleClientPushNotification(AppMsgManager.MsgpackNotification notification){
        MsgPush msgPush = (MsgPush) notification.getNotification();
        final Context context = ContextUtils.getContext();
        // Types 3 and 10 are forwarded off the calling thread. Types 18 and 19 produce an open or
        // close notification only while the app is in the background, so in the foreground they
        // only update the count below.
        if (msgPush.push_type == 3
                || msgPush.push_type == 10) {
            Log.e("yun", "receiver message from tcp");
            HandlerThreadUtils.post(() -> PushServerUtils.handlerWarnMsg(context, msgPush));
        } else if (msgPush.push_type == 18
                && AppBackgroundChecker.getInstance().isBackground()) {
            notifyMagOnOff(true, msgPush.cid);
        } else if (msgPush.push_type == 19
                && AppBackgroundChecker.getInstance().isBackground()) {
            notifyMagOnOff(false, msgPush.cid);
        }
        // Runs for every 1066 push whatever its type, and stores 1 rather than incrementing a
        // value.
        HandlerThreadUtils.post(() -> PreferenceUtil.setKeyMsgCount(context, 1));
    }

    //开门关门推送
    public void notifyMagOnOff(boolean magOn, String cid) {
        // When the device is in mode 1 (isSomeoneMode with 1), the method returns before touching
        // the counter or any notification.
        if (JFGDevices.getInstance().isSomeoneMode(cid, 1)) return;
        final Context context = ContextUtils.getContext();
        SLog.i("Push cid-->" + PreferenceUtil.getKeyMagWarnRsp(context));
        // Notifies only when the cid appears in the list parsed from the stored MagWarnRsp string,
        // or when the device is in mode 2.
        if (Utils.string2List(PreferenceUtil.getKeyMagWarnRsp(context)).contains(cid) || JFGDevices.getInstance()
                .isSomeoneMode(cid, 2)) {
            // The counter is incremented before the text is built. If it starts at 0, the third
            // door event shows "(3)".
            MyService.mNum++;
            MsgCidData deviceInfoByCid = JFGDevices.getInstance().getDeviceInfoByCid(cid);
            // Cancelling id 4 first means repeated door events keep a single entry rather than
            // stacking.
            NotificationUtil.cancelNotifycationById(context, 4);
            // The format string is chosen by magOn and filled with the device alias. Tapping the
            // notification opens MagneticActivity, which receives the device info under "CIDINFO"
            // and is kept out of recents.
            NotificationUtil.notifycation(context, 4, R.drawable.icon_notify,
                    Utils.getApplicationName(context),
                    String.format(magOn ? context.getString(R.string.MAGNETISM_ON_PUSH) : context.getString(R.string.MAGNETISM_OFF_PUSH),
                            deviceInfoByCid.getFinalAlias()) + "(" + MyService.mNum + ")",
                    PreferenceUtil.getKeySetIsOpenVoice(context),
                    PreferenceUtil.getKeySetIsOpenVibrate(context),
                    new Intent(context, MagneticActivity.class)
                            .putExtra("CIDINFO", deviceInfoByCid)
                            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }
    }

    private void handleBellPressNotification(AppMsgManager.MsgpackNotification notification){
    }

    private void handleEFamilyCallClientNotification(AppMsgManager.MsgpackNotification notification){
    }
}
