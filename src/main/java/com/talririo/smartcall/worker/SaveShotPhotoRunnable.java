/*
 * Meant to run on a worker thread. It saves the bitmap with FileUtils.saveBitmap and, when that
 * returns true, sends the handler a Message with the given what and a SaveShotPhoto holding the
 * path; the handler's thread then handles it.
 */
package com.talririo.smartcall.worker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talririo.smartcall.utils.FileUtils;
import com.lordario.SLog;

import java.io.IOException;

/**
 * Writes a picture to a file off the UI thread and, once it is saved, posts a message whose obj is
 * a SaveShotPhoto with the path.
 */
public class SaveShotPhotoRunnable implements Runnable {
    private final Bitmap bitmap;
    private final String path;
    private final Handler handler;
    private final int what;

    public SaveShotPhotoRunnable(Bitmap bitmap, String path, Handler handler, int what) {
        this.bitmap = bitmap;
        this.path = path;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // With no bitmap, nothing is written and no message is sent.
        if (bitmap == null) return;
        try {
            // A false result or an IOException sends no message; the exception is only logged.
            if (FileUtils.saveBitmap(bitmap, path)) {
                handler.sendMessage(Message.obtain(handler, what, new SaveShotPhoto(path)));
            }
        } catch (IOException e) {
            SLog.e("save shot photo failed: " + e.getMessage());
        }
    }

    /**
     * Message payload; mPath is the same path given to the runnable.
     */
    public static class SaveShotPhoto {
        public final String mPath;

        public SaveShotPhoto(String path) {
            mPath = path;
        }
    }
}
