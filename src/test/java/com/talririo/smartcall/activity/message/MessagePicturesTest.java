/*
 * Clicking an alarm with three pictures opens the full-screen pager, whose pages MessageProvider
 * serves as one run of pictures for the whole device. The expected cache keys tie each page to its
 * message: alarm pictures by second and index, a face sighting under the account's AI path.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePicturesTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aMessagesPictureOpensFullScreenAmongItsPictures() throws Exception {
        host = AppHost.startOnMainScreen();
        // the cafe camera keeps three pictures of an alarm and one of a face sighting
        Messages.open(host, Messages.CAFE);
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        // The newest row is the face sighting; its version, in milliseconds, names its picture.
        long sighting = Messages.rows(host).get(0).version;
        Messages.row(host, 1700104800000L).findViewById(R.id.root_container).performClick();
        host.settle();
        assertTrue(host.top() instanceof MessagePicturesActivity);
        ViewPager pages = (ViewPager) host.find("vp_message_pictures");
        String cid = Messages.CAFE;
        for (int k = 1; k <= 3; k++) {
            // The alarm's three pictures sit on consecutive pages starting at the one opened. In
            // the file name, 1700104800000 ms becomes 1700104800 s.
            assertEquals("0" + cid + "/1700104800_" + k + ".jpg", picture(pages.getCurrentItem() + k - 1));
        }
        // Page 0 belongs to the newer sighting, so pictures run newest message first; its version
        // divided by 1000 gives the file's seconds.
        assertEquals("07day/" + AppHost.ACCOUNT + "/AI/" + cid + "/" + sighting / 1000 + ".jpg", picture(0));
    }

    private String picture(int page) {
        // The key is read from the provider rather than the pager's views, so pages that are not
        // yet laid out can still be checked.
        return MessageProvider.getInstance().getMessageStructByContentIndex(Messages.CAFE, page).glideUrl.getCacheKey();
    }
}
