// Stand-in for OkGo's DownloadManager (com.lzy.net:okgo, not served here), the store of download
// progress rows by tag. The real one is an SQLite table; this one keeps the rows in a JSON file
// in the app's files folder (okgo_download.json), so downloads can be resumed after a restart.
package com.lzy.okgo.db;

import android.app.Application;
import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadManager {
    private static final String FILE_NAME = "okgo_download.json";
    private static volatile DownloadManager instance;

    private final Gson gson = new Gson();
    private final File file;
    private final Map<String, Progress> rows = new LinkedHashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        Application app = currentApplication();
        file = app != null ? new File(app.getFilesDir(), FILE_NAME) : null;
        load();
    }

    /**
     * A copy of the stored row, or null.
     */
    public synchronized Progress get(String tag) {
        Progress row = rows.get(tag);
        return row == null ? null : copy(row);
    }

    /**
     * Inserts or replaces the row of progress.tag.
     */
    public synchronized void replace(Progress progress) {
        rows.put(progress.tag, copy(progress));
        save();
    }

    /**
     * Applies the given columns (see Progress.buildUpdateContentValues) to the row of tag.
     */
    public synchronized boolean update(ContentValues values, String tag) {
        Progress row = rows.get(tag);
        if (row == null) return false;
        if (values.containsKey(Progress.URL)) row.url = values.getAsString(Progress.URL);
        if (values.containsKey(Progress.FOLDER)) row.folder = values.getAsString(Progress.FOLDER);
        if (values.containsKey(Progress.FILE_PATH)) row.filePath = values.getAsString(Progress.FILE_PATH);
        if (values.containsKey(Progress.FILE_NAME)) row.fileName = values.getAsString(Progress.FILE_NAME);
        if (values.containsKey(Progress.FRACTION)) row.fraction = values.getAsFloat(Progress.FRACTION);
        if (values.containsKey(Progress.TOTAL_SIZE)) row.totalSize = values.getAsLong(Progress.TOTAL_SIZE);
        if (values.containsKey(Progress.CURRENT_SIZE)) row.currentSize = values.getAsLong(Progress.CURRENT_SIZE);
        if (values.containsKey(Progress.STATUS)) row.status = values.getAsInteger(Progress.STATUS);
        if (values.containsKey(Progress.DATE)) row.date = values.getAsLong(Progress.DATE);
        save();
        return true;
    }

    public synchronized void delete(String tag) {
        if (rows.remove(tag) != null) save();
    }

    private Progress copy(Progress progress) {
        return gson.fromJson(gson.toJson(progress), Progress.class);
    }

    private void load() {
        if (file == null || !file.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Map<String, Progress> stored = gson.fromJson(reader, new TypeToken<LinkedHashMap<String, Progress>>() {
            }.getType());
            if (stored != null) rows.putAll(stored);
        } catch (Exception e) {
            // an unreadable file starts an empty store
        }
    }

    private void save() {
        if (file == null) return;
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            gson.toJson(rows, writer);
        } catch (IOException e) {
            return;
        }
        tmp.renameTo(file);
    }

    /**
     * The running Application (OkGo's real store gets it from OkGo.init, which the app never
     * calls); null off Android, where rows are kept in memory only.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
