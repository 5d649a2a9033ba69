/*
 * Firebase instance-ID service that reacts to a token refresh by logging the stored token and
 * fetching the new one. When the new token is non-null, it saves it to preferences and registers
 * it through PushServerUtils.
 */
package com.talririo.smartcall.push;

import android.content.Intent;

import com.talririo.publicApi.DswLog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIdService extends FirebaseInstanceIdService {
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        DswLog.e("onTokenRefresh: befor: " + PreferenceUtil.getGoogleFcmToken(this));
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            DswLog.e("onTokenRefresh: after: " + token);
            PreferenceUtil.setGoogleFcmToken(this, token);
            PushServerUtils.setupToken(this, token, 11);
        }
    }
}
