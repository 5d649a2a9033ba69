/*
 * Checks PropertiesLoader's device table: it waits for the shipped version "1" to load and queries
 * it by OS and by cid. It then feeds in JSON tables to show that version "2" replaces the table
 * and a later "1" does not.
 */
package com.talririo.smartcall.pty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.smartcall.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTableTest {

    @Test
    public void theShippedTableAnswersByOsAndCidAndOnlyANewerTableReplacesIt() throws Exception {
        PropertiesLoader table = PropertiesLoader.getInstance();
        assertTrue(AppHost.waitUntil(() -> "1".equals(table.getVersion()), 10000));
        // The cid 210000123456 maps to OS 4, and the shipped table gives wiredmode to 347 but not
        // to 4.
        assertEquals(4, table.getOSType("210000123456"));
        assertTrue(table.hasProperty(347, "wiredmode"));
        assertFalse(table.hasProperty(4, "wiredmode"));
        // the cloud's newer table replaces it, an older one is ignored
        table.reload("{\"version\":\"2\",\"pList\":[{\"OS\":\"4\",\"PID\":\"4\",\"CIDPREFIX\":\"2100\",\"WIREDMODE\":\"1\"}]}", false, false);
        assertTrue(AppHost.waitUntil(() -> "2".equals(table.getVersion()), 10000));
        assertTrue(table.hasProperty(4, "wiredmode"));
        table.reload("{\"version\":\"1\",\"pList\":[{\"OS\":\"4\",\"PID\":\"4\",\"CIDPREFIX\":\"2100\"}]}", false, false);
        // An ignored table changes nothing to wait for, so a fixed half-second pause gives a wrong
        // reload time to show.
        Thread.sleep(500);
        assertEquals("2", table.getVersion());
        assertTrue(table.hasProperty(4, "wiredmode"));
    }
}
