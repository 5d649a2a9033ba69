// Stand-in for OkGo's Progress (com.lzy.net:okgo, not served here): the state of one download,
// as kept by OkDownload's tasks and stored by DownloadManager.
package com.lzy.okgo.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Holds the state of one download as plain fields, keeping only the columns that DownloadManager
 * stores; OkGo's own Progress also carries fields such as priority and the last exception, which
 * this stub lacks.
 */
public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public static final String TAG = "tag";
    public static final String URL = "url";
    public static final String FOLDER = "folder";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    public static final String FRACTION = "fraction";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String CURRENT_SIZE = "currentSize";
    public static final String STATUS = "status";
    public static final String DATE = "date";

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** Downloaded part, 0..1. */
    public float fraction;
    /** Bytes; -1 while unknown. */
    public long totalSize = -1;
    public long currentSize;
    /** Bytes per second, while loading. */
    public transient long speed;
    public int status = NONE;
    public long date = System.currentTimeMillis();

    /**
     * The stored columns of a progress, for DownloadManager.update.
     */
    public static ContentValues buildUpdateContentValues(Progress progress) {
        ContentValues values = new ContentValues();
        values.put(URL, progress.url);
        values.put(FOLDER, progress.folder);
        values.put(FILE_PATH, progress.filePath);
        values.put(FILE_NAME, progress.fileName);
        values.put(FRACTION, progress.fraction);
        values.put(TOTAL_SIZE, progress.totalSize);
        values.put(CURRENT_SIZE, progress.currentSize);
        values.put(STATUS, progress.status);
        values.put(DATE, progress.date);
        return values;
    }

    @Override
    public String toString() {
        return "Progress{tag='" + tag + "', status=" + status + ", fraction=" + fraction
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + ", filePath='" + filePath + "'}";
    }
}
