// Stand-in for OkServer's OkDownload (com.lzy.net:okserver, not served here): the download task
// manager, keyed by tag, running tasks on a pool of 3 threads (as OkServer does by default).
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private volatile String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /**
     * The task of tag, made for the request's URL if there is none yet (call save().start()).
     */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            INSTANCE.taskMap.put(tag, task);
        }
        return task;
    }

    /**
     * The task of progress.tag, rebuilt from a stored progress if there is none (not started).
     */
    public static DownloadTask restore(Progress progress) {
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        if (task == null) {
            // a row left queued or loading by an earlier run has no thread any more
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                progress.status = Progress.NONE;
            }
            task = new DownloadTask(progress);
            INSTANCE.taskMap.put(progress.tag, task);
        }
        return task;
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    /**
     * Stops the task and forgets it; its stored progress row stays.
     */
    public DownloadTask removeTask(String tag) {
        DownloadTask task = taskMap.remove(tag);
        // This stub also pauses the task and reports onRemove, while OkServer's removeTask only
        // takes the task out of the map.
        if (task != null) task.remove();
        return task;
    }

    public void startAll() {
        for (DownloadTask task : taskMap.values()) {
            task.start();
        }
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    /** The pool the tasks run on. */
    public ExecutorService executor() {
        return executor;
    }
}
