/*
 * Requests a cloud recording's download, opens the downloaded clip in the player and saves it to
 * the phone's photos. It checks the title's time range, the length display, the start of playback
 * and the saved file's size. When MyApp.boxStore() exists, the player is opened from the download
 * manager's row. Without the store, the test waits for the three fragments itself, merges them
 * with DownloaderWrapper.mergeTs into the item's download path and starts the player with the
 * extras the manager would give it.
 */
package com.talririo.smartcall.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.message.CloudDownloadTest;
import com.talririo.smartcall.activity.message.CloudDownloadutils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.DownloaderWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudPlayerTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aDownloadedClipPlaysWithItsLengthAndIsSavedToThePhotos() throws Exception {
        host = AppHost.startOnMainScreen();
        // The download needs a logged-in session, so the test waits for it first.
        assertTrue(host.waitFor(() -> Oss.get().isLogin(), 20000));
        // Asks for the recording around 1700000005 s. The clip found runs from 1700000000000 to
        // 1700000030000 ms, which is three fragments starting 10000 ms apart.
        CloudDownloadutils.getInstance().downloadVideo(host.top(), "170000000001", 1700000005);
        assertTrue(host.waitFor(() -> host.top() instanceof CloudVideoDownloadActivity, 10000));
        if (MyApp.boxStore() != null) {
            // the manager's row of the merged clip opens the player
            assertTrue(host.waitFor(() -> host.visibleTexts().contains("Downloaded 768.0K"), 30000));
            ((RecyclerView) host.find("cloud_video_download_list")).getChildAt(0).performClick();
            host.settle();
        } else {
            // without the store (x86-64 only) the manager keeps no rows: its merge and its intent, as it makes them
            assertTrue(host.waitFor(() -> CloudDownloadTest.fragments(Progress.FINISH), 20000));
            VideoDownloadItem item = new VideoDownloadItem();
            item.cid = "170000000001";
            item.videoBeginTime = 1700000000000L;
            item.videoEndTime = 1700000030000L;
            List<String> fragments = new ArrayList<>();
            // Each fragment's task is looked up by the tag built from the cid and its begin time
            // in ms, the same key the downloader used.
            for (String begin : Arrays.asList("1700000000000", "1700000010000", "1700000020000")) {
                DownloadTask task = OkDownload.getInstance().getTask(DownloaderWrapper.getVideoTag(item.cid, begin));
                fragments.add(task.progress.filePath);
            }
            // mergeTs must return 0. The merged file goes to the path the player reads for this
            // item.
            assertEquals(0, DownloaderWrapper.mergeTs(fragments, DownloaderWrapper.getCloudVideoDownloadPath(item)));
            host.start(new Intent(host.app, CloudVideoPlayerActivity.class).putExtra("download_item", item)
                    .putExtra("from", 1).putExtra("cid", item.cid), -1);
        }
        // Both branches must leave the player on top.
        assertTrue(host.top() instanceof CloudVideoPlayerActivity);
        // The title shows the item's begin and end times, 30000 ms apart.
        assertEquals("2023-11-14 22:13:20-22:13:50", host.text("text"));
        // 00:30 is the clip's length: 30000 ms.
        assertTrue(host.waitFor(() -> "00:00/00:30".equals(host.text("video_play_time_text")), 5000));

        host.tap("play_btn");
        // The button's checked state follows playback; the time text must then move past 00:00.
        assertTrue(((CheckedTextView) host.find("play_btn")).isChecked());
        assertTrue(host.waitFor(() -> !"00:00/00:30".equals(host.text("video_play_time_text")), 5000));

        // Save: a copy of the clip in the phone's photos
        host.tap("download");
        // The saved name joins the cid, begin and end in ms with hyphens, inside the public DCIM
        // folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "170000000001-1700000000000-1700000030000.mp4");
        // The copy is polled until it holds all 786432 bytes, because it is written
        // asynchronously.
        assertTrue(host.waitFor(() -> saved.length() == 3 * 262144, 5000));
        assertEquals(host.app.getString(com.talririo.jiafeigou.R.string.SAVED_PHOTOS), ShadowToast.getTextOfLatestToast());
    }
}
