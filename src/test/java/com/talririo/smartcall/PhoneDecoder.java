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
 * source's length): the cloud stand-in's recordings say theirs in a "CLIP sn start length" line (ms), a merged file
 * holds one per recording, and a playlist gives each segment's length (#EXTINF, seconds). Other sources are unknown
 * to it, as to a decoder.
 */
final class PhoneDecoder {

    private PhoneDecoder() {
    }

    static ShadowMediaPlayer.MediaInfo describe(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            String text;
            if (path.startsWith("http")) {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
                    text = response.isSuccessful() ? response.body().string() : "";
                }
            } else {
                File file = new File(path.startsWith("file://") ? path.substring(7) : path);
                text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
            }
            long length = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("CLIP ")) {
                    length += Long.parseLong(line.trim().split(" ")[3]);
                } else if (line.startsWith("#EXTINF:")) {
                    length += (long) (Double.parseDouble(line.substring(8, line.indexOf(','))) * 1000);
                }
            }
            return length > 0 ? new ShadowMediaPlayer.MediaInfo((int) length, 0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
