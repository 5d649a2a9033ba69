/*
 * Follows the consent dialog of a first run. Exit finishes the app and leaves nothing on top, and
 * a relaunch shows the dialog again. The first link in the agreement text opens the web page at
 * the configured address. The agree button is enabled only after the box is ticked, and agreeing
 * opens the login screen and stores isAgree.
 */
package com.talririo.smartcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talririo.smartcall.AppHost;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunAsksForConsentExitEndsAndAgreeLeadsToTheLoginScreen() throws Exception {
        host = AppHost.start();
        host.launch();
        assertEquals(View.VISIBLE, host.find("first").getVisibility());
        host.tap("btn_exit");
        assertNull(host.top());

        host.launch();
        assertTrue(host.top() instanceof SplashActivity);
        TextView agreement = (TextView) host.find("tv_agreement");
        // The links are spans of the text, not views, so they are found with getSpans over the
        // whole text and clicked directly; index 0 is the first span getSpans returns.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        // Settling lets the activity started by the click come on top before it is checked.
        host.settle();
        assertTrue(host.top() instanceof WebViewActivity);
        assertEquals(OEMConf.showTreayUrl(), host.top().getIntent().getStringExtra("web_url"));
        // Back returns to the splash with the dialog still there, so its agree button can be
        // checked next.
        host.back();

        assertFalse(host.find("btn_agree").isEnabled());
        host.tap("cb");
        assertTrue(host.find("btn_agree").isEnabled());
        host.tap("btn_agree");
        assertTrue(host.top() instanceof SmartCall);
        assertTrue(PreferencesUtils.getBoolean(host.app, "isAgree"));
    }
}
