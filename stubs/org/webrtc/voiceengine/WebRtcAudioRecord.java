// Stand-in for WebRTC's Java audio recorder (org.webrtc.voiceengine, part of the native WebRTC library), which no registry here serves.
package org.webrtc.voiceengine;

/**
 * Holds the switch for the platform acoustic echo canceler that the recorder applies.
 */
public class WebRtcAudioRecord {
    private static volatile boolean enableAEC;

    public static void setEnableAEC(boolean enable) {
        enableAEC = enable;
    }
}
