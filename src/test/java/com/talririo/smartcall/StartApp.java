/*
 * Drives the app from a plain-text script so its screens can be walked and captured without a
 * device. An AppHost is started with seed data and pointed at its server, the launcher activity is
 * launched, and each line of the steps file is split into a command word and its arguments and
 * handed to the matching AppHost call. After the launch and after every recognised step, report
 * prints the top activity, its visible texts and the latest toast, and renders the top window to a
 * PNG. The host is stopped in a finally block, so a failing step still shuts everything down.
 */
package com.talririo.smartcall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The start command (see README, tools/start.sh): boots the app as the phone does, with the stand-in servers seeded
 * from a data file (system property start.data), starts the launcher activity and walks the steps of the file named
 * by start.steps, one per line: "tap ID", "press TEXT", "type ID TEXT", "item ID POSITION" (a row of a list), "ime ID" (the
 * keyboard's action key on a field), "back", "wait SECONDS", "push TEXT" (a push message arrives), "notification"
 * (taps the newest notification), "wifi SSID" (the user joins the network in the phone's Wi-Fi settings the app opened
 * and goes back), "qr CID" (that LAN device's camera reads the QR code on screen); ID may name a view of the dialog on
 * screen. After each step it prints the top activity and its texts and saves the screen as
 * target/start/step-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // pointAppAtServer returns the AppHost used from here on, and it runs before launch so the
        // app's first requests already go to the seeded server.
        AppHost host = AppHost.start(System.getProperty("start.data", AppHost.SEED)).pointAppAtServer();
        try {
            host.launch();
            report(host, 0, "launch");
            String stepsFile = System.getProperty("start.steps");
            // With no start.steps property the run is only the launch and its report, step 0.
            List<String> steps = stepsFile == null ? Collections.emptyList()
                    : Files.readAllLines(new File(stepsFile).toPath(), StandardCharsets.UTF_8);
            int n = 0;
            for (String step : steps) {
                // A limit of 3 keeps the rest of the line whole as the last word, so "type name a
                // b" types "a b". A blank or whitespace-only line splits to one empty word and is
                // skipped below.
                String[] words = step.trim().split("\\s+", 3);
                if (words[0].isEmpty()) {
                    continue;
                }
                switch (words[0]) {
                    case "tap":
                        host.tap(words[1]);
                        break;
                    case "press":
                        // the shown view with this text, or the row that holds it (menu rows have no id)
                        host.tapText(step.trim().substring("press".length()).trim());
                        break;
                    case "type":
                        host.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "item": {
                        // a row of a list (AdapterView), as a tap on it does
                        AdapterView<?> list = (AdapterView<?>) host.find(words[1]);
                        int position = Integer.parseInt(words[2]);
                        // getChildAt takes an index among the rows on screen, not the adapter
                        // position: with the first visible row at position 3, position 5 is child
                        // 2. A row scrolled out of view gives null, which is still passed to
                        // performItemClick.
                        View row = list.getChildAt(position - list.getFirstVisiblePosition());
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        // The click went to the view directly rather than through a host method,
                        // so the host is settled here before the report reads the screen.
                        host.settle();
                        break;
                    }
                    case "ime":
                        // the keyboard's action key (search, done) on a field
                        ((android.widget.TextView) host.find(words[1])).onEditorAction(
                                words.length > 2 ? Integer.parseInt(words[2]) : android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                        host.settle();
                        break;
                    case "back":
                        host.back();
                        break;
                    case "push":
                        // substring(4) cuts off the word "push" and keeps the whole message with
                        // its inner spaces, which words[1] would lose.
                        host.push(step.trim().substring(4).trim());
                        break;
                    case "notification":
                        host.tapNotification();
                        break;
                    case "wifi":
                        host.joinInSettings(words[1]);
                        break;
                    case "qr":
                        host.showQrCode(words[1]);
                        break;
                    case "wait":
                        // A condition that never holds makes waitFor run to its timeout, so "wait
                        // 1.5" waits 1500 ms.
                        host.waitFor(() -> false, (long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    default:
                        // An unknown command ends the run through the finally block; the steps
                        // before it are already reported.
                        throw new IllegalArgumentException("unknown step: " + step);
                }
                // Steps are counted from 1 and blank lines are not counted, so step-N.png belongs
                // to the Nth non-blank line.
                report(host, ++n, step.trim());
            }
        } finally {
            host.stop();
        }
    }

    /**
     * Prints one step and saves its screen; with no activity on top, only the texts and the toast
     * are printed and no PNG is written.
     */
    private static void report(AppHost host, int n, String step) throws Exception {
        System.out.println("== step " + n + ": " + step);
        System.out.println("top: " + (host.top() == null ? "(none)" : host.top().getClass().getName()));
        for (String text : host.visibleTexts()) {
            System.out.println("  " + text);
        }
        // The latest toast stays recorded across steps, so the same toast can print again after
        // later steps.
        CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        if (host.top() != null) {
            View screen = host.top().getWindow().getDecorView();
            // A decor view not yet laid out has width and height 0, and createBitmap rejects a
            // zero size, so 480 by 800 is used instead.
            int width = screen.getWidth() > 0 ? screen.getWidth() : 480;
            int height = screen.getHeight() > 0 ? screen.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start/step-" + n + ".png");
            // Creates target/start on the first report; files from an earlier run with the same
            // step numbers are overwritten.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getPath());
        }
    }
}
