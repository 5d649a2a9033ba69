/*
 * Walks the login screen's outcomes in order. The empty-account and empty-password toasts are
 * asserted without waiting, so they must be shown during the tap itself. A wrong password brings a
 * refusal toast and SmartCall stays on top. The right password opens MyVideos listing the seeded
 * cameras. The host is pointed at its server before SmartCall starts, so the login requests reach
 * it.
 */
package com.talririo.smartcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.main.MyVideos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void emptyFieldsAreCaughtAWrongPasswordIsRefusedAndTheRightOneOpensTheDevices() throws Exception {
        host = AppHost.start().pointAppAtServer();
        host.start(new Intent(host.app, SmartCall.class), -1);

        host.tap("login_btn");
        assertEquals(host.app.getString(R.string.main_login_empty_account), ShadowToast.getTextOfLatestToast());
        host.type("login_account", AppHost.ACCOUNT);
        host.tap("login_btn");
        assertEquals(host.app.getString(R.string.main_login_empty_password), ShadowToast.getTextOfLatestToast());

        host.type("login_password", "wrong");
        host.tap("login_btn");
        // The refusal is recognised by its toast, not by a screen change; 20 s gives the server
        // round trip time to finish.
        assertTrue(host.waitFor(() -> host.app.getString(R.string.RET_ELOGIN_ERROR).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(host.top() instanceof SmartCall);

        host.type("login_password", AppHost.PASSWORD);
        host.tap("login_btn");
        // Both conditions are awaited together, because MyVideos can be on top before its list has
        // loaded.
        assertTrue(host.waitFor(() -> host.top() instanceof MyVideos
                && host.visibleTexts().contains("Living room"), 20000));
        assertTrue(host.visibleTexts().contains("Front door"));
    }
}
