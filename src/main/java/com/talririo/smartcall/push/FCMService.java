/*
 * Firebase messaging service. Incoming data messages are logged and handed to PushHelper for
 * decoding. A refreshed registration token is stored in preferences and then pushed to the servers
 * through PushServerUtils.setupToken.
 */
package com.talririo.smartcall.push;

import android.util.Log;

import com.talririo.smartcall.utils.PreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lordario.SLog;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "onMessageReceived: 收到ｇｏｏｇｌｅ推送:" + remoteMessage.getData().toString());
        PushHelper.onReceivePush(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        SLog.e("onDeletedMessages");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (token != null) {
            SLog.e("onTokenRefresh: after: " + token);
            // The token has to be saved before setupToken runs, because setupToken reads it back
            // from preferences instead of taking it as an argument.
            PreferenceUtil.setGoogleFcmToken(FCMService.this, token);
            PushServerUtils.setupToken(FCMService.this);
        }
    }
}
