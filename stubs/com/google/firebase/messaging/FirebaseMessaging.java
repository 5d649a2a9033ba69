// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (see RemoteMessage for why). There is
// no Firebase backend here: the registration token is one made up for this process, so the app's
// token registration path (MsgCidSetToken to its server) runs as with a real token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = "fcm-standin-" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A task that completes successfully with this process's registration token.
     */
    public Task<String> getToken() {
        return Task.forResult(token);
    }
}
