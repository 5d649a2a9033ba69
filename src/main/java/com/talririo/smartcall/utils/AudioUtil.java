/*
 * Holds one MediaRecorder and one MediaPlayer in a single process-wide instance, so at most one
 * recording and one playback run at a time. Every public method is synchronized on that instance,
 * and the player's completion listener takes the same lock before it touches mPlayer. Starting a
 * recording first ends any running one, and starting playback first releases any earlier player.
 * Each object goes into its field only after start() succeeds, so on failure the field stays null
 * and the local object is released.
 */
package com.talririo.smartcall.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.lordario.SLog;
import com.talririo.smartcall.engine.ClientConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records the custom alarm sound into ClientConstants.LOCAL_AUDIO_PATH (AAC in an ADTS stream)
 * and plays a sound file back.
 */
public class AudioUtil {

    private static final AudioUtil sInstance = new AudioUtil();

    /**
     * Non-null only while a recording is running; stopRecord clears it.
     */
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    public interface AudioCallback {
        void playComplete();

        void startPlay();
    }

    private AudioUtil() {
    }

    public static AudioUtil getInstance() {
        return sInstance;
    }

    public synchronized void startRecord() {
        // Ends a running recording first, so two recorders never write the same file.
        stopRecord();
        File file = new File(ClientConstants.LOCAL_AUDIO_PATH);
        FileUtils.makeDirs(file.getAbsolutePath());
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. A step out of order throws IllegalStateException, which the catch below
            // handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            SLog.e("startRecord failed:" + e);
            recorder.release();
        }
    }

    /**
     * Ends the recording; does nothing when none is running, so it may be called twice.
     */
    public synchronized void stopRecord() {
        if (mRecorder == null) return;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet (a very short press)
            SLog.e("stopRecord failed:" + e);
        }
        mRecorder.release();
        mRecorder = null;
    }

    public synchronized void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Plays the file from its start, replacing any earlier playback. startPlay is called once it
     * plays, playComplete when it reaches the end.
     */
    public synchronized void playAudio(File file, AudioCallback callback) {
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(mp -> {
                synchronized (AudioUtil.this) {
                    // A newer playAudio may already have replaced mPlayer, so releasing only when
                    // it is still mp keeps that new player alive.
                    if (mPlayer == mp) releasePlayer();
                }
                callback.playComplete();
            });
            player.prepare();
            player.start();
            mPlayer = player;
            callback.startPlay();
        } catch (IOException | RuntimeException e) {
            SLog.e("playAudio failed:" + e);
            player.release();
            // Failure is also reported as complete, so the caller leaves its playing state.
            callback.playComplete();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
