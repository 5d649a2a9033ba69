/*
 * Holds one cloud recording: its start time, its length and its URL. Instances sort newest first
 * by start time.
 */
package com.talririo.smartcall.oss;

public class CloudVideo implements Comparable<CloudVideo>{
    public long begin;
    public double duration;
    public String url;
    public CloudVideo(){}
    public CloudVideo(long begin, double duration, String url){
        this.begin = begin;
        this.duration = duration;
        this.url = url;
    }

    /**
     * Sorts by begin in descending order, newest first. Equal begins return 0, which is
     * not consistent with equals.
     */
    @Override
    public int compareTo(CloudVideo o) {
        return Long.compare(o.begin, begin);
    }

    @Override
    public boolean equals(Object obj) {
        // Ignores url, so two clips with the same begin and duration are equal even when their
        // URLs differ. duration is compared with exact double equality.
        return obj instanceof CloudVideo && begin == ((CloudVideo) obj).begin && duration == ((CloudVideo) obj).duration;
    }

    @Override
    public String toString() {
        return "CloudVideo{" +
                "begin=" + begin +
                ", duration=" + duration +
                ", url='" + url + '\'' +
                '}';
    }
}
