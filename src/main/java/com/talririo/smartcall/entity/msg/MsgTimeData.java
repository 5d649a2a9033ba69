/*
 * Models one recording segment as a three-element msgpack array and orders segments by start time,
 * so lists of them can be sorted.
 */
package com.talririo.smartcall.entity.msg;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One recorded segment of a device history: [begin, duration, mode].
 * begin in epoch seconds, duration in seconds, mode the recording kind. Ordered by begin.
 */
@Message
public class MsgTimeData implements Comparable<MsgTimeData> {
    @Index(0)
    public long begin;
    @Index(1)
    public int duration;
    @Index(2)
    public int mode;

    /**
     * The no-arg constructor lets msgpack create the instance before it fills fields by index.
     */
    public MsgTimeData() {
    }

    public MsgTimeData(long begin, int duration, int mode) {
        this.begin = begin;
        this.duration = duration;
        this.mode = mode;
    }

    @Override
    public int compareTo(MsgTimeData o) {
        // Long.compare avoids the overflow of begin - o.begin; segments with equal begin compare
        // as 0 whatever their duration or mode, so a TreeSet would keep only one of them.
        return Long.compare(begin, o.begin);
    }

    @Override
    public String toString() {
        return "MsgTimeData{begin=" + begin + ", duration=" + duration + ", mode=" + mode + "}";
    }
}
