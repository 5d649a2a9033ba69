/*
 * Turns playlist text into a list of timed segments. It scans the lines once and pairs each
 * "#EXTINF" duration with the next non-comment line. beginOf then takes the segment's start time
 * from the digits at the front of its file name.
 */
package com.talririo.smartcall.utils;

import com.talririo.smartcall.oss.CloudVideo;

import java.util.ArrayList;

/**
 * Reads a cloud-recording playlist (m3u8). Each segment is an "#EXTINF:<seconds>," line followed
 * by the segment's url, relative to the playlist's folder; the segment file is named after its
 * start time in epoch milliseconds, e.g. "1700000000000.ts" or "1700000000000_sn.ts" (a download
 * keys its fragments by that start and asks the playlist again around start / 1000).
 */
public class ResolveM3u8Utils {

    /**
     * Segments in playlist order, as CloudVideo(begin ms, duration ms, url as written), so that a
     * segment's end is begin + duration. Segments whose name doesn't start with a time are left out.
     */
    public static ArrayList<CloudVideo> parseM3U8String(String content) {
        ArrayList<CloudVideo> videos = new ArrayList<>();
        // -1 means no duration is pending. A url line seen while it is -1 is skipped.
        double duration = -1;
        for (String raw : content.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                // Only the number before the comma is used: "#EXTINF:2.5,title" gives 2500.0 ms. A
                // value that is not a number throws NumberFormatException out of parseM3U8String.
                duration = Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim()) * 1000;
            } else if (!line.startsWith("#") && duration >= 0) {
                long begin = beginOf(line);
                // beginOf returns 0 for names without leading digits, such as "init.ts", so those
                // segments are dropped.
                if (begin > 0) {
                    videos.add(new CloudVideo(begin, duration, line));
                }
                // Resetting here lets each duration pair with exactly one url, whether or not that
                // url was kept.
                duration = -1;
            }
        }
        return videos;
    }

    // Leading digits of the file name, without folders and query: ".../1700000000000_1.ts?x" -> 1700000000000.
    private static long beginOf(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        // lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole name.
        name = name.substring(name.lastIndexOf('/') + 1);
        int end = 0;
        while (end < name.length() && Character.isDigit(name.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(name.substring(0, end));
    }
}
