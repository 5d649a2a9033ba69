/*
 * Receives Huawei push callbacks. A new token is stored in preferences and handed on to
 * PushServerUtils, and each message payload is parsed off the calling thread. The payload is read
 * as a bracketed, comma-separated list whose first field is a message id. Id 16 becomes a
 * MsgClientBellPress for PushServerUtils.doDoorBellCall, and any other id goes to handlerWarnMsg.
 */
package com.talririo.smartcall.push;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.DswLog;
import com.talririo.smartcall.entity.msg.MsgClientBellPress;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.Utils;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

/**
 * 华为推送token和消息接收回调
 */
public class HwPushReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        // The token is saved before setupToken(context), which takes no token argument.
        PreferenceUtil.setHuaweiToken(context, token);
        PushServerUtils.setupToken(context);
        String notifyString = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        DswLog.i("HwPush Token success");
    }

    @Override
    public boolean onPushMsg(final Context context, final byte[] msg, Bundle bundle) {
        Log.e("FCM", "HwPushReceiver");
        DswLog.i("push get: ");
        try {
            // Parsing runs later on the HandlerThreadUtils queue, posted at its front. The outer
            // try guards only the posting and the logging, and only UnsupportedEncodingException
            // is caught inside run.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        String content = new String(msg, "UTF-8");
                        // Brackets are stripped anywhere in the text before splitting:
                        // [16,a12b,x,42,'u'] gives the fields 16, a12b, x, 42 and 'u'.
                        content = content.replace("[", "").replace("]", "");
                        String[] arrCon = content.split(",");
                        if (arrCon.length == 0)
                            return;
                        int msgId = 0;

                        // A first field with a space or a sign fails isDigitsOnly and leaves msgId
                        // at 0. An all-digit value too large for int, such as 99999999999, is
                        // caught and also gives 0.
                        if (arrCon[0] != null && TextUtils.isDigitsOnly(arrCon[0])) {
                            try {
                                msgId = Integer.parseInt(arrCon[0]);
                            } catch (NumberFormatException e) {
                                msgId = 0;
                            }
                        }
                        DswLog.d("收到huawei推送 msgid==>" + msgId);
                        //消息id
                        if (16 == msgId) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Utils.isRunOnBackground(context)) {
                            }

                            MsgClientBellPress bellCall = new MsgClientBellPress();

                            bellCall.msgId = msgId;
                            // In the example, the caller keeps only digits (a12b gives 12) and the
                            // fourth field is trimmed and parsed as the time (42). The third field
                            // is not read. A fifth field, if present, becomes url with single
                            // quotes removed (u).
                            bellCall.caller = arrCon[1].replaceAll("\\D+", "");
                            bellCall.time = Long.parseLong(arrCon[3].trim());
                            if (arrCon.length > 4) {
                                bellCall.url = arrCon[4].replace("'", "");
                            }

                            if (bellCall != null) {
                                DswLog.d("launch doolbell from huawei");
                                PushServerUtils.doDoorBellCall(context, bellCall, false, 1);
                            }
                        } else {
                            PushServerUtils.handlerWarnMsg(context, null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            };
            HandlerThreadUtils.postAtFrontOfQueue(runnable);

            DswLog.i("华为 push get: " + new String(msg, "UTF-8"));
        } catch (Exception e) {
            DswLog.e("HPush err: " + e.getLocalizedMessage());
        }

        // Returns false for every message, whether or not parsing was posted.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
