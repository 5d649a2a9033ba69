package com.talririo.smartcall.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Progress;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.message.CloudDownloadTest;
import com.talririo.smartcall.activity.message.CloudDownloadutils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.oss.Oss;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRetryTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aDownloadThatFailedIsRetriedFromItsRowAndCompletes() throws Exception {
        host = AppHost.startOnMainScreen();
        assertTrue(host.waitFor(() -> Oss.get().isLogin(), 20000));
        // the storage doesn't serve the recordings for a while
        host.http.cloud().setSegmentsServed(false);
        CloudDownloadutils.getInstance().downloadVideo(host.top(), "170000000001", 1700000005);
        assertTrue(host.waitFor(() -> host.top() instanceof CloudVideoDownloadActivity, 10000));
        assertTrue(host.waitFor(() -> CloudDownloadTest.fragments(Progress.ERROR), 20000));
        host.http.cloud().setSegmentsServed(true);
        if (MyApp.boxStore() == null) {
            // without the store (x86-64 only) there is no row to retry from: asking for the video again restarts it
            CloudDownloadutils.getInstance().downloadVideo(host.top(), "170000000001", 1700000005);
            assertTrue(host.waitFor(() -> CloudDownloadTest.fragments(Progress.FINISH), 20000));
            return;
        }
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Download failed"), 10000));

        // the row's retry asks the cloud for the failed fragments' playlist and downloads them again
        ((RecyclerView) host.find("cloud_video_download_list")).getChildAt(0).findViewById(R.id.cloud_video_retry).performClick();
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Downloaded 768.0K"), 30000));

        // a second clip; each row's own delete, the first row's then the other's, takes that row's download
        CloudDownloadutils.getInstance().downloadVideo(host.top(), "170000000001", 1700000020);
        assertTrue(host.waitFor(() -> host.visibleTexts().contains("Downloaded 512.0K"), 30000));
        RecyclerView list = (RecyclerView) host.find("cloud_video_download_list");
        for (int rows = 2; rows > 0; rows--) {
            assertEquals(rows, list.getAdapter().getItemCount());
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            AppHost.shownDialog().findViewById(R.id.menu_delete).performClick();
            host.settle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
