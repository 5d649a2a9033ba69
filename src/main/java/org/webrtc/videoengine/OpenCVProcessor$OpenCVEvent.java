package org.webrtc.videoengine;

import java.util.Calendar;

public class OpenCVProcessor$OpenCVEvent {
    final OpenCVProcessor this$0;
    public String event;
    public Object detail;
    /**
     * Wall-clock time in milliseconds when the event was created.
     */
    long timestamp;

    /**
     * Keeps the processor that raised the event.
     */
    public OpenCVProcessor$OpenCVEvent(OpenCVProcessor openCVProcessor) {
        this$0 = openCVProcessor;
        timestamp = Calendar.getInstance().getTimeInMillis();
    }

    public OpenCVProcessor$OpenCVEvent(OpenCVProcessor openCVProcessor, String event, Object detail) {
        this(openCVProcessor);
        this.event = event;
        this.detail = detail;
    }
}
