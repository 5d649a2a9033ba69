/*
 * Feeds Robolectric's MediaPlayer shadow the duration and frame size a real decoder would report.
 * install registers a media info provider and a create listener. The provider reads each source's
 * path, fetches it over HTTP or from disk, and sums its length lines; the listener writes a fixed
 * frame size into every new shadow. Sources that give no length, or cannot be read, play for
 * SOUND_MS.
 */
package com.talririo.smartcall;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What a phone's decoder reads from a media source, for Robolectric's MediaPlayer (which has to be told each
 * source's length and frame size): the cloud stand-in's recordings say their length in a "CLIP sn start length" line (ms), a merged file
 * holds one per recording, and a playlist gives each segment's length (#EXTINF, seconds). Other sources (the app's
 * sounds) play for a second.
 */
final class PhoneDecoder {

    /** The frame size of the cloud stand-in's recordings (Robolectric's MediaPlayer reports 0x0 unless told). */
    private static final int WIDTH = 1280, HEIGHT = 720;
    /**
     * The fallback duration for sources with no length lines and for any failure while reading.
     */
    private static final int SOUND_MS = 1000;

    private PhoneDecoder() {
    }

    /**
     * Must run before players are created, since the size is set only in the create listener.
     */
    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(PhoneDecoder::describe);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                // videoWidth gets 1280 and videoHeight gets 720, written by reflection into the
                // private shadow fields.
                for (String name : new String[]{"videoWidth", "videoHeight"}) {
                    Field field = ShadowMediaPlayer.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.setInt(shadow, name.equals("videoWidth") ? WIDTH : HEIGHT);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static ShadowMediaPlayer.MediaInfo describe(DataSource source) {
        try {
            // The source path sits in DataSource's private dataSource field.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            String text;
            if (path.startsWith("http")) {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
                    // A failed HTTP response leaves the text empty, so the duration falls back to
                    // SOUND_MS.
                    text = response.isSuccessful() ? response.body().string() : "";
                }
            } else {
                File file = new File(path.startsWith("file://") ? path.substring(7) : path);
                // ISO-8859-1 maps every byte to one character, so binary content decodes without
                // error and text lines stay intact.
                text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
            }
            long length = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("CLIP ")) {
                    // Field 3 is the length in ms: "CLIP 7 0 4000" adds 4000. Several CLIP lines,
                    // as in a merged file, add up.
                    length += Long.parseLong(line.trim().split(" ")[3]);
                } else if (line.startsWith("#EXTINF:")) {
                    // "#EXTINF:2.5," gives 2.5, which adds 2500 ms. A line with no comma throws
                    // and ends in the one-second fallback.
                    length += (long) (Double.parseDouble(line.substring(8, line.indexOf(','))) * 1000);
                }
            }
            // A total of 0 means no length line matched, so SOUND_MS is used.
            return new ShadowMediaPlayer.MediaInfo(length > 0 ? (int) length : SOUND_MS, 0);
        } catch (Exception e) {
            // Any failure, whether reflection, network, I/O or parsing, plays as one second.
            return new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
        }
    }
}
