/*
 * Downloads the cloud video for one of the cafe camera's messages and checks the row's progress,
 * the merged clip and deleting it. The row only offers video once Oss knows the cafe's cloud
 * status, so the test waits for that and then loads the next page. The download runs as three
 * OkDownload tasks whose data ends up in one clip file named by cid, start and end. fragments
 * reports when all three tasks reach a given status.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.cloud.CloudVideoDownloadActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.oss.Oss;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aMessagesVideoDownloadsWithItsProgressMergesIntoOneClipAndIsDeleted() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> Oss.get().isLogin(), 20000));

        // a message's picture, full screen; download, its video: the cafe's recordings from 5 s before to 30 s after it
        Messages.open(host, Messages.CAFE);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        // the rows offer the video once the list knows the cafe's cloud service is open (the answer may come after
        // the first page; the next page then carries it)
        assertTrue(host.waitFor(() -> Oss.get().ossStatusMap.containsKey(Messages.CAFE), 10000));
        Messages.scrollToEnd(host);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() > 15, 5000));
        // The message time is 1700104800000. The clip below runs from 1700104795000 (5 s before)
        // to 1700104825000 (25 s after), a 30 s span.
        Messages.row(host, 1700104800000L).findViewById(R.id.root_container).performClick();
        host.settle();
        assertTrue(host.top() instanceof MessagePicturesActivity);
        host.tap("download");
        host.tap("download_video");
        assertTrue(host.waitFor(() -> host.top() instanceof CloudVideoDownloadActivity, 10000));
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/130000000002-1700104795000-1700104825000.mp4");
        if (MyApp.boxStore() == null) {
            // no download records without the store (its native library is x86-64 only): the recordings still come
            assertTrue(host.waitFor(() -> fragments(Progress.FINISH), 20000));
            assertTrue(host.find("cloud_video_empty_view").isShown());
            return;
        }
        RecyclerView list = (RecyclerView) host.find("cloud_video_download_list");
        Set<Integer> progress = new HashSet<>();
        // Each poll samples the first row's progress bar, so progress gathers every distinct value
        // seen until the row shows the finished size.
        assertTrue(host.waitFor(() -> {
            View row = list.getChildAt(0);
            if (row != null) {
                progress.add(((ProgressBar) row.findViewById(R.id.cloud_video_download_progress_bar)).getProgress());
            }
            return host.visibleTexts().contains("Downloaded 768.0K");
        }, 30000));
        // the bar moved with the parts of the fragments, not by whole fragments only
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100 && p != 33 && p != 66));
        TextView title = list.getChildAt(0).findViewById(R.id.cloud_video_title);
        assertEquals("2023-11-16 03:19:55-03:20:25", String.valueOf(title.getText()));
        String merged = new String(Files.readAllBytes(clip.toPath()), StandardCharsets.ISO_8859_1);
        // Three fragments of 262144 bytes make 786432 bytes, the "768.0K" shown. ISO-8859-1 maps
        // each byte to one char, so the string length equals the byte count.
        assertEquals(3 * 262144, merged.length());
        assertTrue(merged.startsWith("CLIP 130000000002 1700104795000 10000\n"));
        // The third fragment starts 20000 ms after the first, at 1700104815000; each covers 10000
        // ms.
        assertTrue(merged.contains("\nCLIP 130000000002 1700104815000 10000\n"));

        // delete mode, select all, delete: the row, its tasks and the clip go
        host.tap("delete");
        host.tap("cloud_video_select_all");
        host.tap("cloud_video_delete");
        // Deletion must remove the clip file and leave no task in OkDownload's map.
        assertTrue(host.waitFor(() -> !clip.exists() && OkDownload.getInstance().getTaskMap().isEmpty(), 10000));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(host.find("cloud_video_empty_view").isShown());
        assertFalse(host.find("delete").isShown());
    }

    /**
     * Whether the three fragments' downloads are all in this state.
     */
    public static boolean fragments(int status) {
        // True only when there are exactly three tasks and all of them have this status.
        return OkDownload.getInstance().getTaskMap().size() == 3 && OkDownload.getInstance().getTaskMap().values().stream()
                .allMatch(task -> task.progress.status == status);
    }
}
