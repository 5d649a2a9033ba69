/*
 * After the app logs in, waits for both its cloud and AI logins and checks what they used. That
 * covers the base address, the vid and product secrets stored per server domain, and the bodies
 * posted to the two login endpoints.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void afterTheLoginTheAppLogsInToTheCloudAndItsAiServicesWithTheSecretsTheServerGave() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> Oss.get().isLogin() && Oss.get().isAiLogin(), 20000));

        // the address list of universal request 15 is the base the app uses
        assertTrue(RobotAddressV2.get().getFinalAddress().startsWith("http://127.0.0.1:"));
        // universal request 26: the vid and one secret per product page, kept per server domain
        assertEquals("0001", PreferenceUtil.getVidInfo(host.app, Oss.getIP() + "_vid_info"));
        assertTrue(PreferenceUtil.getProductSecrect(host.app, Oss.getIP() + "_product_secrect").contains("standin-oss-secret"));

        // the cloud login carries the owned cloud cameras with the region of universal request 3 ("cn" for 1)
        JsonObject login = JsonParser.parseString(host.http.posted("/oss/v2/login_with_sign").get(0)).getAsJsonObject();
        assertEquals("standin-key", login.get("service_key").getAsString());
        assertTrue(login.get("sn_country").toString().contains("{\"sn\":\"170000000001\",\"alias\":\"Lobby\",\"country\":\"cn\"}"));
        // the AI login signs one block per product page; the oss page lists the same cameras
        String aiLogin = host.http.posted("/oss/v2/ai_service_login").get(0);
        // Both the oss and the cloud product page must appear as blocks in the AI login body.
        assertTrue(aiLogin.contains("\"productpage\":\"oss\"") && aiLogin.contains("\"productpage\":\"cloud\""));
    }
}
