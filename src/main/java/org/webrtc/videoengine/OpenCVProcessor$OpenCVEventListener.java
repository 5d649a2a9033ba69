package org.webrtc.videoengine;

/**
 * Called on the thread that feeds preview frames, once per frame where motion is found.
 */
public interface OpenCVProcessor$OpenCVEventListener {
    void onOpenCVEvent(OpenCVProcessor$OpenCVEvent event);
}
