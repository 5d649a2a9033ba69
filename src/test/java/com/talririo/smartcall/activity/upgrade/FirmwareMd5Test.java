/*
 * A firmware file that finishes downloading but whose MD5 differs from the catalogue's must not
 * count as downloaded. The seed's first md5 is replaced with another 32-digit hex value, and the
 * camera is taken offline so nothing follows the download. After the download manager reports the
 * file finished, the app must still offer download and install.
 */
package com.talririo.smartcall.activity.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.utils.DevicePropsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareMd5Test {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aFileWhoseMd5IsNotTheCataloguesDoesNotCountAsDownloaded() throws Exception {
        // replaceFirst changes only the first md5 in the seed, and the pattern needs the exact
        // spacing of the seed's JSON.
        host = AppHost.startOnMainScreen(AppHost.seedWith("seed-bad-md5",
                seed -> seed.replaceFirst("\"md5\": \"[0-9a-f]{32}\"", "\"md5\": \"0123456789abcdef0123456789abcdef\"")));
        host.openDevice("170000000002");
        String offer = host.app.getString(R.string.DEVICE_UPGRADE_POP);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains(offer), 10000));
        host.tapText(host.app.getString(R.string.WELL_OK));
        // the camera is offline, so the download is not followed by the upgrade
        BufferPacker offline = new MessagePack().createBufferPacker();
        // A two-element MessagePack array, reported under 201 as a change from the camera; its
        // first element is read back as DPNet.net below.
        offline.writeArrayBegin(2).write(0).write("").writeArrayEnd();
        host.server.reportDp("170000000002", 201, offline.toByteArray());
        // The tap must wait until the app holds the offline state, or the download could be
        // followed by an upgrade.
        assertTrue(host.waitFor(() -> ((DP.DPNet) DevicePropsManager.getInstance().getPropMap("170000000002").get(201)).net == 0, 10000));
        host.tap("firmware_upgrade");
        // This is the manager's own tag for this cid and target version 3.4.0, so the lookup finds
        // the same record the app writes.
        String tag = DeviceUpgradeManager.getInstance().getFirmwareDownloadTag("170000000002", 0, "3.4.0");
        // OkGo's database record stays null until the download registers, hence both checks.
        assertTrue(host.waitFor(() -> DownloadManager.getInstance().get(tag) != null
                && DownloadManager.getInstance().get(tag).status == Progress.FINISH, 20000));
        // Lets the app act on the finished download, including its MD5 check, before the outcome
        // is read.
        host.settle();
        assertFalse(DeviceUpgradeManager.getInstance().isFirmwareDownloadFinished("170000000002"));
        // The button still offers download and install with the package size, just as before
        // anything was fetched.
        assertEquals(host.app.getString(R.string.Tap1a_DownloadInstall, DeviceUpgradeManager.getInstance().getFirmwarePackageSize("170000000002")),
                host.text("firmware_upgrade_button"));
    }
}
