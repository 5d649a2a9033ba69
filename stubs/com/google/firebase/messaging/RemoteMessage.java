// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging).
// The served firebase-messaging 20.1.5 lacks FirebaseMessaging.getToken() that the app calls, and
// its Play-services/Firebase dependencies are not served here, so the FCM classes the app uses are
// small stand-ins. A push is handed to the app's FirebaseMessagingService (see there).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One downstream message; its data payload is the string extras of the bundle, less the
 * transport keys ("from", "collapse_key", "google.*", "gcm.*").
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) continue;
                if (key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("collapse_key")) continue;
                map.put(key, (String) value);
            }
            data = map;
        }
        return data;
    }
}
