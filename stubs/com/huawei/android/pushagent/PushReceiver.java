// Stand-in for the Huawei Push SDK 2.x base receiver (com.huawei.android.pushagent.PushReceiver,
// vendor-only). Like the real one it is a BroadcastReceiver that turns the push service's
// broadcasts into callbacks, so a push is handed to the app by sending these broadcasts:
// ACTION_REGISTRATION with extra "device_token" (byte[] or String) -> onToken,
// ACTION_RECEIVE with extra "msg_data" (byte[]) -> onPushMsg, ACTION_CLICK -> onEvent(NOTIFICATION_OPENED).
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(action)) {
            Object token = extras.get("device_token");
            String value = token instanceof byte[]
                    ? new String((byte[]) token, StandardCharsets.UTF_8) : String.valueOf(token);
            onToken(context, value, extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            byte[] msg = extras.getByteArray("msg_data");
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }
}
