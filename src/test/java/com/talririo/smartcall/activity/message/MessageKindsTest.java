/*
 * Opens the cafe camera's messages and checks, tab by tab, that each detection category narrows
 * the list to its own rows and writes out what was detected. shows() drives one tab: it taps it,
 * waits for the row count, then looks for each expected string among the visible texts.
 */
package com.talririo.smartcall.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void eachCategoryTabListsItsKindWithWhatWasDetected() throws Exception {
        host = AppHost.startOnMainScreen();
        Messages.open(host, Messages.CAFE);
        // The default tab's first page must be in before any tab is tapped, so that later counts
        // belong to the tapped tab.
        assertTrue(host.waitFor(() -> Messages.rows(host).size() == 15, 5000));
        // people: counted by gender with the masks missing; a phone user alone
        shows("outline_rb", 2, "Person detected*2、no mask*1", "Detected using a phone");
        shows("car_rb", 1, "Detected 2 cars 1 trucks");
        shows("animal_rb", 1, "Detected 1 cat(s) 2 dog(s)");
        shows("decibel_rb", 1, "Loud sound detected");
    }

    private void shows(String tab, int rows, String... texts) throws Exception {
        host.tap(tab);
        // The test waits on the count rather than the texts because rows arrive asynchronously;
        // the tab id becomes the failure message.
        assertTrue(tab, host.waitFor(() -> Messages.rows(host).size() == rows, 5000));
        for (String text : texts) {
            // The failure message lists everything visible, so a wording change shows up at once.
            assertTrue(text + " in " + host.visibleTexts(), host.visibleTexts().contains(text));
        }
        // The count is checked again after the texts were read, so a page arriving late would
        // still fail the test.
        assertEquals(rows, Messages.rows(host).size());
    }
}
