/*
 * Drives the account deletion flow end to end: AppHost starts a server seeded with device-free
 * scenes, the saved account logs in, and the test taps from MyVideos through the menu, My account
 * and delete screens to the verification screen. A wrong code must leave both the server account
 * and the saved login in place. The right code, once its dialog is confirmed, must remove both.
 * The helpers pick the latest dialog that has a "content" view and resolve view ids by name
 * through the app's resources.
 */
package com.talririo.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talririo.smartcall.activity.main.LogoutAccountActivity;
import com.talririo.smartcall.activity.main.MyAccountActivity;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.main.VarifyAccountActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeactivateAccountTest {

    /**
     * Assigned at the start of each test and stopped in tearDown.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * My account -> delete: the bound service sends the code and the verify screen opens with the 180 s
     * countdown; a wrong code is refused, the right one (confirmed) deletes the account on the server and clears
     * the saved login.
     */
    @Test
    public void theRightCodeDeletesTheAccountAWrongOneIsRefused() throws Exception {
        host = AppHost.start(seedWithoutDevices()).saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        // Scenes survive seedWithoutDevices, because only their devices are removed, so the scene
        // list still reaches size 2 once the login has loaded it.
        assertTrue(AppHost.waitUntil(() -> MyApp.getIsLogin()
                && DevicePropsManager.getInstance().getSceneDataList().size() == 2, 20000));
        host.start(new Intent(host.app, MyVideos.class), -1);
        host.tap("home_menu_btn");
        host.tap("account");
        assertTrue(host.top() instanceof MyAccountActivity);
        host.tap("account_delete");
        assertTrue(host.top() instanceof LogoutAccountActivity);

        host.tap("btn_logout_account");
        // The verify screen opens only after the send-code request is answered, so it is awaited
        // rather than checked at once.
        assertTrue(host.waitFor(() -> host.top() instanceof VarifyAccountActivity, 10000));
        Button send = (Button) host.find("btn_send_code");
        assertFalse(send.isEnabled());
        // Just after sending, the button is disabled and shows the seconds left. The pattern
        // accepts 170 to 189, so "180s" or "178s" pass if a moment or two has gone by.
        assertTrue(send.getText().toString(), send.getText().toString().matches("1[78]\\ds"));

        host.type("varify_code_input", "000000");
        host.tap("btn_confirm");
        assertTrue(host.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused code must not touch the server side.
        assertTrue(host.server.hasAccount(AppHost.ACCOUNT));

        // Checked before the right code is typed, so the empty values asserted later can only come
        // from the deletion.
        assertEquals(AppHost.ACCOUNT, PreferenceUtil.getBindingPhone(host.app));
        assertFalse(PreferenceUtil.getPSW(host.app).isEmpty());
        host.type("varify_code_input", "123456");
        host.tap("btn_confirm");
        // The right code first shows a "Verified." dialog. Nothing is deleted until its confirm
        // button is clicked.
        assertTrue(host.waitFor(() -> dialogText().startsWith("Verified."), 10000));
        // shownWithContent returns the latest dialog with content, which is the "Verified." one
        // just awaited.
        shownWithContent().findViewById(id("confirm")).performClick();
        assertTrue(host.waitFor(() -> dialogText().endsWith("The account has been deleted"), 10000));
        assertFalse(host.server.hasAccount(AppHost.ACCOUNT));
        assertEquals("", PreferenceUtil.getBindingPhone(host.app));
        assertEquals("", PreferenceUtil.getPSW(host.app));
        assertEquals("", PreferenceUtil.getUnencodePWD(host.app));

        // the code can be sent again once the countdown is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertTrue(send.isEnabled());
        assertEquals("Resend", send.getText().toString());
    }

    private String dialogText() {
        Dialog dialog = shownWithContent();
        // Returns "" when no such dialog is showing, so the startsWith/endsWith checks in waitFor
        // keep polling instead of throwing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id("content"))).getText().toString();
    }

    /** The latest dialog on screen with a message (a progress dialog shows while a request is out). */
    private Dialog shownWithContent() {
        // Later dialogs overwrite earlier matches, so the last showing dialog with a content view
        // wins. A progress dialog has no content view and is passed over.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id("content")) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private int id(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    /**
     * The example data with the account's devices taken away: only an account without devices can be deleted.
     */
    private static String seedWithoutDevices() throws Exception {
        // Reads the shared seed file as UTF-8 and parses it as one JSON object.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(AppHost.SEED).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Every account's scenes lose their "devices" arrays, but the scenes themselves stay.
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            for (JsonElement scene : account.getAsJsonObject().getAsJsonArray("scenes")) {
                scene.getAsJsonObject().remove("devices");
            }
        }
        File file = File.createTempFile("seed-no-devices", ".json");
        // The temp file is removed when the JVM exits. Its path is what AppHost.start takes as the
        // seed.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
