/*
 * Checks setWeekStr, which turns a seven-character pattern of 0s and 1s into a label: named labels
 * for every day and for none, otherwise the picked day names, and an empty string for a pattern of
 * another length.
 */
package com.talririo.smartcall.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilTest {

    private final String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Test
    public void weekPatternReadsRightToLeftWithNamedPatterns() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("Every day", DateFormatUtil.INSTANCE.setWeekStr(ctx, "1111111", days));
        assertEquals("Weekdays", DateFormatUtil.INSTANCE.setWeekStr(ctx, "0011111", days));
        assertEquals("Not set", DateFormatUtil.INSTANCE.setWeekStr(ctx, "0000000", days));
        // the last character is the first day of the list
        assertEquals("Sun、Mon、Sat", DateFormatUtil.INSTANCE.setWeekStr(ctx, "1000011", days));
        // A three-character pattern gives the empty string, not a partial list.
        assertEquals("", DateFormatUtil.INSTANCE.setWeekStr(ctx, "011", days));
    }
}
