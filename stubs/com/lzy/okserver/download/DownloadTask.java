// Stand-in for OkServer's DownloadTask (com.lzy.net:okserver, not served here): downloads one URL
// into a file of OkDownload's folder on OkDownload's thread pool, resuming a partial file with an
// HTTP Range request, and keeps its Progress in DownloadManager.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    private static final long SAVE_INTERVAL_MS = 300;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Progress progress;
    public Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();

    private volatile boolean pauseRequested;
    private Future<?> future;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        progress.status = Progress.NONE;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /**
     * Stores the progress row; needed before start so the download survives a restart.
     */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /**
     * Queues the download unless it is already queued or running; a finished task whose file
     * exists only reports onFinish again.
     */
    public synchronized void start() {
        // This stub starts a task that was never saved, while OkServer's start throws
        // IllegalStateException unless save() stored its row first.
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING) {
            return;
        }
        if (status == Progress.FINISH) {
            // This stub only checks that the file exists, while OkServer also needs its length to
            // equal totalSize and reports onError otherwise.
            if (progress.filePath != null && new File(progress.filePath).exists()) {
                postFinish(new File(progress.filePath));
            } else {
                fail();
            }
            return;
        }
        pauseRequested = false;
        progress.status = Progress.WAITING;
        save();
        post(l -> l.onStart(progress));
        future = OkDownload.getInstance().executor().submit(this);
    }

    /**
     * A queued task is taken off the queue; a running one stops after its current block.
     */
    public synchronized void pause() {
        if (progress.status == Progress.WAITING) {
            if (future != null) future.cancel(false);
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            save();
            post(l -> l.onProgress(progress));
        } else if (progress.status == Progress.LOADING) {
            pauseRequested = true;
        }
    }

    /**
     * Stops the task (used when it is removed from OkDownload) and tells the listeners.
     */
    public void remove() {
        // This stub leaves the stored row, the file and the OkDownload entry in place, while
        // OkServer's remove also deletes the row and takes the task out of OkDownload.
        pause();
        post(l -> l.onRemove(progress));
    }

    @Override
    public void run() {
        synchronized (this) {
            if (progress.status != Progress.WAITING) return;
            progress.status = Progress.LOADING;
        }
        try {
            download();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    private void download() throws IOException {
        File folder = new File(TextUtils.isEmpty(progress.folder) ? OkDownload.getInstance().getFolder() : progress.folder);
        if (!folder.exists()) folder.mkdirs();
        if (TextUtils.isEmpty(progress.fileName)) {
            progress.fileName = fileNameOf(progress.url);
        }
        File file = new File(folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();

        long from = file.exists() && progress.currentSize > 0 && file.length() == progress.currentSize
                ? progress.currentSize : 0;
        Request.Builder builder = new Request.Builder().url(progress.url);
        if (from > 0) builder.header("Range", "bytes=" + from + "-");
        try (Response response = OkGo.getOkHttpClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            boolean append = from > 0 && response.code() == 206;
            progress.currentSize = append ? from : 0;
            long length = body.contentLength();
            progress.totalSize = length >= 0 ? progress.currentSize + length : -1;
            save();
            post(l -> l.onProgress(progress));

            long lastSave = System.nanoTime() / 1_000_000;
            long lastSize = progress.currentSize;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    long now = System.nanoTime() / 1_000_000;
                    if (now - lastSave >= SAVE_INTERVAL_MS) {
                        progress.speed = (progress.currentSize - lastSize) * 1000 / Math.max(1, now - lastSave);
                        updateFraction();
                        lastSave = now;
                        lastSize = progress.currentSize;
                        save();
                        post(l -> l.onProgress(progress));
                    }
                    if (pauseRequested) {
                        out.flush();
                        synchronized (this) {
                            progress.status = Progress.PAUSE;
                            progress.speed = 0;
                            updateFraction();
                            save();
                        }
                        post(l -> l.onProgress(progress));
                        return;
                    }
                }
            }
        }
        if (progress.totalSize < 0) progress.totalSize = progress.currentSize;
        progress.fraction = 1f;
        progress.speed = 0;
        progress.status = Progress.FINISH;
        save();
        post(l -> l.onProgress(progress));
        postFinish(file);
    }

    private void updateFraction() {
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
    }

    private void fail() {
        progress.status = Progress.ERROR;
        progress.speed = 0;
        save();
        post(l -> l.onProgress(progress));
        post(l -> l.onError(progress));
    }

    private void postFinish(File file) {
        post(l -> l.onFinish(file, progress));
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            for (DownloadListener listener : listeners.values()) {
                call.on(listener);
            }
        });
    }

    /**
     * Last path segment of the URL, e.g. "http://h/v/1700000000.ts?x=1" -> "1700000000.ts".
     */
    private static String fileNameOf(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String name = null;
        if (httpUrl != null && !httpUrl.pathSegments().isEmpty()) {
            name = httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1);
        }
        return TextUtils.isEmpty(name) ? "download_" + System.currentTimeMillis() : name;
    }
}
