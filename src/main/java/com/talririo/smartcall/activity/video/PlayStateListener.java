/*
 * A single callback through which a live player reports starting and stopping.
 */
package com.talririo.smartcall.activity.video;

/**
 * Told when the live video starts or stops playing.
 */
public interface PlayStateListener {
    void onPlayerStateChange(boolean playing);
}
