/*
 * Writes a small file, uploads it to the region that the cloud login reported, and reads it back
 * through the signed link the app builds. It also checks the link's expiry and that a changed
 * signature gets 403. The opening wait makes sure the region credentials and the cloud login are
 * both in place before signer and putFileToRegionCloud are used.
 */
package com.talririo.smartcall.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ObjectStorageTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anUploadWithTheServersCredentialsComesBackThroughItsSignedLink() throws Exception {
        host = AppHost.startOnMainScreen();
        // after the login the server pushes the storage regions (129); the app gets credentials for each (16307); the
        // cloud login tells the cameras' region (1)
        assertTrue(host.waitFor(() -> OssHelper.signer(1, "/x.jpg").startsWith("http://localhost/x.jpg?")
                && Oss.get().isLogin() && OssHelper.getOssType() == 1, 20000));

        byte[] audio = "recorded alarm sound".getBytes(StandardCharsets.UTF_8);
        File file = new File(host.app.getCacheDir(), "alarm.aac");
        // The file holds known bytes in the app's cache directory, so the stored object and the
        // download can be compared byte for byte.
        Files.write(file.toPath(), audio);
        // as the alarm-sound screen uploads: the key first, then the file
        assertTrue(CloudAPI.putFileToRegionCloud(OssHelper.getOssType(), "voice/210000000001.aac", file.getPath()).blockingFirst());
        assertArrayEquals(audio, host.http.cloud().object("voice/210000000001.aac"));

        // the signed link of the key (as pictures are loaded); the storage SDK leaves out the port, the host adds it
        String signed = OssHelper.applySinger(1, "/voice/210000000001.aac").toStringUrl();
        // Only the port is replaced, taken from the server address, so the signed path and query
        // stay exactly as signed.
        HttpUrl url = HttpUrl.parse(signed).newBuilder().port(HttpUrl.parse(RobotAddressV2.get().getFinalAddress()).port()).build();
        // the link lasts three hours from now
        long expires = Long.parseLong(url.queryParameter("Expires"));
        long now = System.currentTimeMillis() / 1000;
        // Three hours is 10800 seconds, and the 60-second margin on each side allows for the two
        // clock reads happening at different moments.
        assertTrue(expires > now + 3 * 3600 - 60 && expires <= now + 3 * 3600 + 60);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(audio, response.body().bytes());
        }
        // a link whose signature was changed is refused
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.newBuilder()
                .setQueryParameter("Signature", "forged").build()).build()).execute()) {
            assertEquals(403, response.code());
        }
    }
}
