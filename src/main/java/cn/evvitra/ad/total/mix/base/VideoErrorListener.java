/*
 * Routes a MediaPlayer error through the video view's listener to the group's error handler,
 * logging the codes on the way. Nothing happens beyond logging when there is no listener or no
 * handler.
 */
package cn.evvitra.ad.total.mix.base;

import android.media.MediaPlayer;

import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoViewCenter videoViewCenter;

    public VideoErrorListener(VideoViewCenter videoViewCenter) {
        this.videoViewCenter = videoViewCenter;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extraCode) {
        LogEvvitra.e("EvvitraBaseVideoViewCenter onError()" + errorCode + " extra=" + extraCode);
        VideoViewListener listener = videoViewCenter.videoViewListener;
        if (listener != null) {
            // The listener is expected to be a VideoViewGroupListener; any other kind makes this
            // cast throw.
            VideoViewGroupListener groupListener = (VideoViewGroupListener) listener;
            LogEvvitra.e("EvvitraVideoViewBaseGroup onVideoError errorCode=" + errorCode + " extraCode=" + extraCode);
            VideoErrorHandler errorHandler = groupListener.videoViewGroup.videoErrorHandler;
            if (errorHandler != null) {
                errorHandler.handleError();
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
