/*
 * Drives SLog end to end in a temporary folder. Each line is expected in a file named by today's
 * yyyyMMdd date followed by fileName, written by a background thread, so checks poll the file. The
 * sweep that removes files older than saveDay days is forced by turning the writer's clock back.
 * After it, a file for a long-past day must be gone while yesterday's and today's stay.
 */
package com.lordario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTodaysFileAndPurgesFilesOlderThanSaveDay() throws Exception {
        File dir = tmp.newFolder("logs");
        // A day far outside the three kept days.
        File old = new File(dir, "20000101app.log");
        assertTrue(old.createNewFile());
        // One day ago, within the three kept days, so it must survive the sweep.
        File yesterday = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400_000L)) + "app.log");
        assertTrue(yesterday.createNewFile());
        Settings settings = SLog.init("T").fileName("app.log").saveDay(3).logDir(dir.getPath());

        SLog.i("hello %d", 42);
        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "app.log");
        waitFor(today, "T:hello 42");
        // The first line after init does not sweep, so the old file is still there.
        assertTrue(old.exists());

        // The sweep of old files runs with the first line written more than an hour after the last sweep.
        ((WriteToFile) settings.change).clock -= 2 * 3600_000L;
        // The exception and the text share a line: the text, " : ", then the exception's string
        // form.
        SLog.e(new IllegalStateException("boom"), "second");
        SLog.d("third");
        // One writer thread: once the third line is in, the sweep after the second has run.
        waitFor(today, "T:third");
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8)
                .contains("T:second : java.lang.IllegalStateException: boom"));
        assertFalse(old.exists());
        assertTrue(yesterday.exists());
        assertTrue(today.exists());
    }

    /**
     * Polls up to 100 times, 50 ms apart, about 5 seconds in all, then fails naming the file and
     * the missing text.
     */
    private static void waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(file + " lacks " + text);
    }
}
