/*
 * Opens the hall panorama camera's messages and clicks an alarm, which leads to PanoramicActivity
 * rather than the flat picture pager. That screen is titled with the alarm's time and keeps a
 * strip of three thumbnail slots, with only the used ones visible. When the device has no cloud
 * storage, it offers only the picture for download.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PanoramicPictureTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aPanoramaCamerasPictureOpensInThePanoramaViewer() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.open(host, Messages.HALL);
        // This device has only three messages, so one page holds them all.
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 3, 5000));
        Messages.row(host, 1700200600000L).findViewById(R.id.root_container).performClick();
        host.settle();
        assertTrue(host.top() instanceof PanoramicActivity);
        // The title is formatted with the default locale and zone, from the same millisecond
        // version as the row.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1700200600000L)), host.text("title"));
        // one picture (the camera shows one per alarm): one thumbnail of three
        ViewGroup thumbnails = (ViewGroup) host.find("lLayout_preview");
        // The strip always has three children; unused slots are GONE rather than removed, so all
        // three indexes exist.
        assertEquals(View.VISIBLE, thumbnails.getChildAt(0).getVisibility());
        assertEquals(View.GONE, thumbnails.getChildAt(1).getVisibility());
        assertEquals(View.GONE, thumbnails.getChildAt(2).getVisibility());
        // without cloud storage only the picture can be downloaded
        host.tap("download");
        // The test uses isShown, not just visibility, so the options count only once the download
        // menu is actually open.
        assertTrue(host.find("download_pic").isShown());
        assertFalse(host.find("download_video").isShown());
    }
}
