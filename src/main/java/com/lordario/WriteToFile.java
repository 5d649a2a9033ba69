/*
 * Appends log lines to one file per day in the configured directory, doing the writes on its own
 * HandlerThread so write returns without touching the disk. The constructor registers itself as
 * the settings' change listener, opens today's file and starts the thread. write then queues each
 * line, reopening the file when the day rolls over or a write fails, and about once an hour
 * deletes files older than the keep period. init is the single place that opens the file; it is
 * reused for day change, write errors, change and changeTimeZone.
 */
package com.lordario;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 写入到文件
 */
public class WriteToFile implements LogChange {

    Settings settings;

    FileWriter fileWriter;

    File file;

    HandlerThread thread = new HandlerThread("LogToFile");

    BufferedWriter bufWriter;

    File dir;

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat FileFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * 创建文件的日期
     */
    String fileDate;
    /**
     * Time of the last cleanup pass, starting at construction; cleanup runs once more than 3600000
     * ms (one hour) have passed.
     */
    long clock;

    Handler handler;

    /**
     * Set once a file has opened; while it is false, write drops every line, for example when
     * logDir is empty.
     */
    boolean isInited;

    /**
     * 写入文件的构造函数
     * @param settings 配置
     */
    public WriteToFile(Settings settings) {
        this.settings = settings;
        settings.change = this;
        init();
        thread.start();
        // The thread has to be started before getLooper is called, otherwise there is no looper to
        // bind the handler to.
        handler = new Handler(thread.getLooper());
        clock = System.currentTimeMillis();
    }

    /**
     * 文件的初始化
     */
    private void init(){
        if (TextUtils.isEmpty(settings.logDir)){
            return;
        }
        dir = new File(settings.logDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        try {
            fileDate = FileFormat.format(System.currentTimeMillis());
            // The file name is the yyyyMMdd date followed by settings.fileName, so file names sort
            // by date.
            file = new File(dir, fileDate + settings.fileName);
            // Opens in append mode, so a restart on the same day continues the existing file.
            fileWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(fileWriter);
            isInited = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(final String tag, final String msg){
        if (!isInited){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                // Compares today's date string with the date the file was opened for; on a new
                // day, init switches to a new file.
                if (!TextUtils.equals(FileFormat.format(current), fileDate)){
                    init();
                }
                String str = timeFormat.format(current) + " " + tag + ":" + msg;
                try {
                    bufWriter.write(str);
                    bufWriter.newLine();
                    bufWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (bufWriter != null)
                            bufWriter.close();
                        if (fileWriter != null)
                            fileWriter.close();
                        // After a failed write, both writers are closed and the file is reopened,
                        // so the next line gets a fresh writer; the failed line itself is not
                        // retried.
                        init();
                    } catch (IOException e1) {

                    }
                }
                if (current - clock > 3600000){
                    clock = current;
                    delFileBefore();
                }
            }
        });
    }

    public void delFileBefore(){
        File folder = new File(settings.logDir);
        if (folder.exists()){
            String date = FileFormat.format(getDateBefore());
            File[] files = folder.listFiles();
            if (files == null || files.length == 0){
                return;
            }
            for (File f : files){
                // Names compare as strings, and yyyyMMdd has a fixed width, so any file whose name
                // sorts at or before the cutoff date plus fileName is deleted, including the
                // cutoff day itself.
                if (f.getName().compareTo(date + settings.fileName) <= 0){
                    f.delete();
                }
            }
        }
    }

    private Date getDateBefore(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The result can drop below 1, and the lenient Calendar then rolls back into the previous
        // month; for example, day 3 with saveDay 7 gives -4, which lands on the 26th of a 30-day
        // previous month.
        int maxDate = calendar.get(Calendar.DATE) - settings.saveDay;
        calendar.set(Calendar.DATE, maxDate);
        return calendar.getTime();
    }

    @Override
    public void change() {
        init();
    }

    @Override
    public void changeTimeZone() {
        timeFormat.setTimeZone(TimeZone.getDefault());
        // Both formatters switch to the current default zone before init, so the reopened file's
        // date uses the new zone.
        FileFormat.setTimeZone(TimeZone.getDefault());
        init();
    }
}
