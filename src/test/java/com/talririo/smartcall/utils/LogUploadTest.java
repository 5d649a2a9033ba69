package com.talririo.smartcall.utils;

import static org.junit.Assert.assertTrue;

import com.talririo.publicApi.Constants;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.base.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aBindingTimeoutUploadsTheZippedLogsToTheServersWebAddress() throws Exception {
        host = AppHost.start().saveAccount(AppHost.ACCOUNT, AppHost.PASSWORD).pointAppAtServer();
        // after the login the server tells the app its web server (18), where logs go
        assertTrue(AppHost.waitUntil(() -> MyApp.getIsLogin() && "127.0.0.1".equals(Constants.WEB_ADDR), 20000));
        com.lordario.SLog.e("a line of the log");

        PostLogUtil.postLog(host.app, "bind timeout", 3);
        assertTrue(AppHost.waitUntil(() -> !host.http.cloud().logs().isEmpty(), 10000));
        String upload = new String(host.http.cloud().logs().get(0), StandardCharsets.ISO_8859_1);
        // one multipart field "log_file" holding the zip archive of the log folder
        assertTrue(upload.contains("name=\"log_file\""));
        assertTrue(upload.contains("PK\u0003\u0004"));
    }
}
