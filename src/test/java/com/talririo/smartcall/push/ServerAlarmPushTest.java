/*
 * Puts the app in the background, has the server push an alarm for camera 210000000001 over the
 * session, and checks that notification 1 appears with the AI-detection text. It then checks that
 * tapping that notification opens MessageActivity.
 */
package com.talririo.smartcall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.message.MessageActivity;
import com.talririo.smartcall.utils.AppBackgroundChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServices;

@RunWith(RobolectricTestRunner.class)
public class ServerAlarmPushTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAlarmPushedOverTheSessionWhileInTheBackgroundBecomesANotificationThatOpensTheMessages() throws Exception {
        // logged in, the user leaves the main screen: the app is in the background
        host = AppHost.startOnMainScreen();
        // Backing out of the main screen stops the last activity, which AppBackgroundChecker
        // counts as the background; the push must arrive only after that.
        host.back();
        assertTrue(AppHost.waitUntil(() -> AppBackgroundChecker.getInstance().isBackground(), 5000));

        // the camera detected a person (object kind 1)
        host.server.push(AppHost.ACCOUNT, CloudServices.alarmPush("210000000001", 3, 1));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is polled for up to 10 seconds, since it is posted only once the
        // pushed alarm has been handled.
        assertTrue(AppHost.waitUntil(() -> shadowOf(manager).getNotification(1) != null, 10000));
        Notification notification = shadowOf(manager).getNotification(1);
        // Only the start of the text is compared with the DETECTED_AI string, and the full text is
        // the failure message.
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(host.app.getString(com.talririo.jiafeigou.R.string.DETECTED_AI)));

        // a tap opens the message centre
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        host.start(opened, -1);
        assertTrue(host.top() instanceof MessageActivity);
    }
}
