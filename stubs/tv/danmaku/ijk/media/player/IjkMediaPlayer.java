// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, native FFmpeg player), which no registry here serves.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * The ijkplayer API played by Android's own MediaPlayer: the same calls, callbacks and info codes.
 * Options and the native log level have no counterpart and are accepted as they are.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private float speed = 1.0f;

    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    /**
     * Does nothing, unlike ijkplayer, which sets the native log level.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * Dropped, unlike ijkplayer, which passes options to FFmpeg and the player.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * The listener is ignored, whereas ijkplayer asks it for segment URLs.
     */
    public void setOnControlMessageListener(OnControlMessageListener listener) {
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * Stored and applied only at start(), and only on API 23 and up; ijkplayer applies the speed
     * at once.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed != 1.0f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
        dataSource = null;
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        player.setOnPreparedListener(mp -> l.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        player.setOnCompletionListener(mp -> l.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(mp -> l.onSeekComplete(this));
    }

    public void setOnErrorListener(OnErrorListener l) {
        player.setOnErrorListener((mp, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(OnInfoListener l) {
        player.setOnInfoListener((mp, what, extra) -> l.onInfo(this, what, extra));
    }
}
