/*
 * Decodes push payloads and routes each one to a PushServerUtils notification or call handler.
 * Payloads arrive either as an FCM data map or as raw bytes. Text wrapped in "[" and "]" is parsed
 * as a JSON array: element 0 is a type code and element 2 (or element 1 as a fallback) is the
 * sender id. Any other text is shown as a plain notification. An FCM map without "message" falls
 * back to a Base64 JSON "payload", and empty content on any path yields the generic "new message"
 * notification.
 */
package com.talririo.smartcall.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.talririo.smartcall.entity.msg.MsgClientBellPress;
import com.talririo.smartcall.utils.ContextUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.lordario.SLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    public static final int STRUCT_MESSAGE = 0;
    public static final int PLAIN_MESSAGE = 1;
    private static final String TAG = "PushHelper";

    /**
     * Prefers the "message" data key. When it is empty, "payload" is tried as Base64-encoded JSON,
     * and if that is empty too, the generic notification is posted.
     */
    static void onReceivePush(RemoteMessage remoteMessage) {
        Map<String, String> extras = remoteMessage.getData();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            SLog.i("onReceivePush: key" + key + " value:" + extras.get(key));
        }
        String content = null;
        if (extras != null) {
            content = extras.get("message");
        }
        SLog.i(":receive google push message:" + content);
        if (TextUtils.isEmpty(content)) {
            //tosee 没有传content 将信息放在payload里面，所以直接判空没有意义
            content = extras.get("payload");
            if (TextUtils.isEmpty(content)) {
                sendEmptyPushMessage();
            } else {
                handleTOCOMessage(content);
            }
        } else {
            onReceivePush(content);
        }
    }

    /**
     * Bytes are decoded as UTF-8. If decoding throws, message stays null and the
     * empty-notification path runs.
     */
    static void onReceivePush(byte[] bytes, Bundle bundle) {
        String message = null;

        try {
            message = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("onReceive Push error:" + e.getMessage() + ",message:" + new String(bytes));
        }

        SLog.i("PushHelper:receive huawei push message:" + message);

        if (TextUtils.isEmpty(message)) {
            sendEmptyPushMessage();
        } else {
            onReceivePush(message);
        }
    }

    /**
     * getMessageType returns only the two known types, so every non-empty message ends up either
     * structured or plain.
     */
    private static void onReceivePush(String msg) {
        int msgType = getMessageType(msg);
        if (msgType == STRUCT_MESSAGE) {
            sendStructPushMessage(msg);
        } else if (msgType == PLAIN_MESSAGE) {
            sendPlainTextPushMessage(msg);
        }
    }

    /**
     * Example: [16, "", "cid1", 42, "u"] gives type 16, and since element 2 is "cid1" the sender
     * is "cid1"; the bell call then gets time 42 and URL "u". A non-empty sender with any other
     * type code is dropped without notice. Invalid JSON is only logged.
     */
    private static void sendStructPushMessage(String msg) {
        try {
            JSONArray jsonArray = new JSONArray(msg);
            // optInt yields 0 when element 0 is missing or not numeric, and 0 matches none of the
            // handled codes.
            int type = jsonArray.optInt(0);
            String from = jsonArray.optString(2);
            if (TextUtils.isEmpty(from)) {
                from = jsonArray.optString(1);
            }
            if (TextUtils.isEmpty(from)) {
                sendEmptyPushMessage();
            } else if (type == 16) {
                // 门铃呼叫
                sendStructBellPushMessage(from, jsonArray);
            } else if (type == 127) {
                // 报警
                sendStructWarnPushMessage(from, jsonArray);
            } else if (type == 121) {
                // 低电量
                sendStructLowBatteryWarnPushMessage(from, jsonArray);
            } else if (type == 122) {
                // 离线
                sendStructOffLinePushMessage(from, jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SLog.e("sendStructPushMessage error:" + e.getMessage() + ",msg:" + msg);
        }
    }

    /**
     * The Base64 text is decoded with the platform charset, and backslashes are stripped so that
     * escaped quotes become plain JSON. Only "id" is forwarded, but all four keys must exist or
     * the throwing getters skip the notification. Unlike the DPS receiver, "mode" does not change
     * the route here.
     */
    private static void handleTOCOMessage(String content) {
        byte[] decode = Base64.decode(content.getBytes(), Base64.DEFAULT);
        String s = new String(decode);
        s = s.replace("\\", "");
        try {
            Long timeStamp = -1L;

            if (s != null && !s.equals("")) {

                JSONObject json = new JSONObject(s);

                String deviceId = json.getString("id");
                int mode = json.getInt("mode");
                timeStamp = json.getLong("ts");
                String record_id = json.getString("recid");
                PushServerUtils.handlerWarnNormal(ContextUtils.getContext(), deviceId, "google");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SLog.e(" fcm payload : " + s);

    }

    private static void sendStructOffLinePushMessage(String cid, JSONArray jsonArray) {
        PushServerUtils.handlerOfflineWarn(ContextUtils.getContext(), cid);
    }

    private static void sendStructLowBatteryWarnPushMessage(String cid, JSONArray jsonArray) {
        PushServerUtils.handlerLowpowerWarn(ContextUtils.getContext(), cid);
    }

    /**
     * The array is not forwarded. handlerWarnMsg receives null and therefore falls back to the
     * generic warning with an empty device id.
     */
    private static void sendStructWarnPushMessage(String cid, JSONArray jsonArray) {
        PushServerUtils.handlerWarnMsg(ContextUtils.getContext(), null);
    }

    /**
     * Element 3 is the bell time and element 4 is the clip URL; when they are absent, optLong and
     * optString give 0 and "". msgId repeats the type code 16, and origPushType 0 equals
     * PUSH_FROM_SERVER.
     */
    private static void sendStructBellPushMessage(String cid, JSONArray jsonArray) {
        long bell_time = jsonArray.optLong(3);
        String mp4_url = jsonArray.optString(4);
        MsgClientBellPress bellData = new MsgClientBellPress();
        bellData.msgId = 16;
        bellData.caller = cid;
        bellData.time = bell_time;
        bellData.url = mp4_url;
        PushServerUtils.doDoorBellCall(ContextUtils.getContext(), bellData, false, 0);
    }

    private static void sendPlainTextPushMessage(String msg) {
        PushServerUtils.handlerPlainTextNotification(ContextUtils.getContext(), msg);
    }

    /**
     * Both ends must be brackets, so "[abc" counts as plain. Empty text also counts as plain,
     * although callers route empty text to the empty notification first.
     */
    static int getMessageType(String message) {
        if (TextUtils.isEmpty(message)) {
            return PLAIN_MESSAGE;
        } else if (message.startsWith("[") && message.endsWith("]")) {
            return STRUCT_MESSAGE;
        } else {
            return PLAIN_MESSAGE;
        }
    }

    static void sendEmptyPushMessage() {
        PushServerUtils.handlerEmptyNotification(ContextUtils.getContext());
    }
}
