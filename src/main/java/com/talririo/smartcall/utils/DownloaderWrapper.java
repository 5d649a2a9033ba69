/*
 * Drives segmented cloud-video downloads through OkDownload and records each requested clip as a
 * VideoDownloadItem in an ObjectBox box. Each segment is keyed by a tag built from cid and the
 * segment's begin time. That tag links the live OkDownload task, the row in OkGo's DownloadManager
 * database and the in-memory videoDBCache map; getProgress reads these three in that order and
 * fills the cache. The start, check and delete methods drop cache entries so an outdated Progress
 * is not reused. Segment files are listed by loadVideoCacheAndCheckFile, and mergeTs can join them
 * into a file such as the mp4 path from getCloudVideoDownloadPath.
 */
package com.talririo.smartcall.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.entity.VideoDownloadItem_;
import com.talririo.smartcall.oss.CloudVideo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.lordario.SLog;

import io.objectbox.Box;
import com.talririo.smartcall.base.MyApp;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;
import io.objectbox.reactive.SubscriptionBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloaderWrapper {
    private static final String CLOUD_VIDEO_DOWNLOAD_PATH = PathGetter.getVideoPath();
    /**
     * Progress objects keyed by segment tag. getProgress fills this map, and it is emptied tag by
     * tag whenever a task is started or removed, or its state is found to be broken. A
     * ConcurrentHashMap lets separate threads read and write it without an outer lock.
     */
    private static Map<String, Progress> videoDBCache = new ConcurrentHashMap<>();
    /**
     * Created lazily by getVideoDownloadItemBox and stays null until the app's BoxStore exists, so
     * every caller must allow for null.
     */
    private static Box<VideoDownloadItem> videoDownloadItemBox;

    public static Map<String, Progress> getVideoDBCache() {
        return videoDBCache;
    }

    /**
     * Double-checked lazy creation: the null test is repeated inside the lock so that two racing
     * threads create the box only once. The box is taken from BoxStore.getDefault() only when
     * MyApp.boxStore() is non-null; otherwise null is returned and the next call tries again.
     */
    public static Box<VideoDownloadItem> getVideoDownloadItemBox() {
        if (videoDownloadItemBox == null) {
            synchronized (DownloadManager.class) {
                if (videoDownloadItemBox == null) {
                    if (MyApp.boxStore() != null) {
                        videoDownloadItemBox = BoxStore.getDefault().boxFor(VideoDownloadItem.class);
                    }
                }
            }
        }
        return videoDownloadItemBox;
    }

    /**
     * Static-only utility; the constructor throws so that even reflective instantiation fails.
     */
    private DownloaderWrapper() {
        throw new AssertionError();
    }

    /**
     * @param cid           设备CID
     * @param videoHttpPrefix 视频地址前缀
     * @param streamList    列表
     */
    public static void startDownload(String cid, String videoHttpPrefix, ArrayList<CloudVideo> streamList) {
        // A null or empty list only logs a message and returns.
        if (streamList == null || streamList.size() == 0) {
            SLog.d("Cloud Video Download Information is NULL,SKIPPED");
            return;
        }

        // For each segment, a live task that is not in ERROR is left running and is resumed only
        // if it is paused. A missing or ERROR task is replaced by a new request for prefix plus
        // url, which is saved to the download database and started.
        for (CloudVideo video : streamList) {
            String videoTag = getVideoTag(cid, String.valueOf(video.begin));
            // Drops the cached Progress so the next getProgress call picks up the task's current
            // state.
            videoDBCache.remove(videoTag);

            DownloadTask task = OkDownload.getInstance().getTask(videoTag);
            if (task != null && task.progress.status != Progress.ERROR) {
                if (task.progress.status == Progress.PAUSE) {
                    OkDownload.restore(task.progress);
                }
            } else {
                if (task != null && task.progress.status == Progress.ERROR) {
                    OkDownload.getInstance().removeTask(videoTag);
                }
                OkDownload.request(videoTag, OkGo.get(videoHttpPrefix + video.url))
                        .save()
                        .start();
            }
        }
    }

    /**
     * Uses the same per-segment logic as startDownload, with three differences: it downloads into
     * the ts folder, it skips segments whose finished file already exists, and it stores one
     * VideoDownloadItem spanning startAndEnd. startAndEnd needs at least two elements: [0] is the
     * begin time and [1] is the end time.
     */
    public static void startDownloadCloudVideoTask(String cid, long[] startAndEnd, String videoHttpPrefix, ArrayList<CloudVideo> streamList) {
        if (streamList == null || streamList.size() == 0) {
            SLog.d("Cloud Video Download Information is NULL,SKIPPED");
            return;
        }
        // Sets the shared OkDownload folder to the ts path before any request below is created.
        OkDownload.getInstance().setFolder(PathGetter.getTsPath());

        VideoDownloadItem item = new VideoDownloadItem();
        item.cid = cid;
        item.videoBeginTime = startAndEnd[0];
        item.videoEndTime = startAndEnd[1];
        item.videoHttpPrefix = videoHttpPrefix;
        List<String> videoFragments = new ArrayList<>();

        for (CloudVideo video : streamList) {
            // Every begin time is recorded, including skipped segments, so the item lists all of
            // its segments.
            videoFragments.add(String.valueOf(video.begin));
            String videoTag = getVideoTag(cid, String.valueOf(video.begin));
            videoDBCache.remove(videoTag);

            DownloadTask task = OkDownload.getInstance().getTask(videoTag);
            if (task != null && task.progress.status != Progress.ERROR) {
                if (task.progress.status == Progress.PAUSE) {
                    OkDownload.restore(task.progress);
                }
            } else {

                // getCloudVideoFragmentItemPath returns a path only for a FINISH progress whose
                // file exists. In every other case it removes that tag's task, database row and
                // cache entry, which is why an old ERROR task needs no explicit removeTask here
                // before the new request.
                if (!TextUtils.isEmpty(getCloudVideoFragmentItemPath(cid, String.valueOf(video.begin)))) {
                    continue;
                }
                OkDownload.request(videoTag, OkGo.get(videoHttpPrefix + video.url))
                        .save()
                        .start();
            }
        }

        item.videoFragments = videoFragments;
        // The item is saved once, after the loop. If the box is unavailable, the downloads still
        // start but no item is recorded.
        if (getVideoDownloadItemBox() != null) {
            getVideoDownloadItemBox().put(item);
        }
    }

    /**
     * @param cid       分享设备cid
     * @param beginTime 视频文件的beginTime
     * @return db存储的当前Progress的ID
     */
    public static String getVideoTag(String cid, String beginTime) {
        // For example, cid "abc" and begin time "1600" give "abc:1600". This same tag names the
        // OkDownload task, the database row and the cache key.
        return cid + ":" + beginTime;
    }

    public static String getPreviewPicturePath(String cid, String beginTime) {
        // Builds a key string, not a filesystem path: "abc" and "1600" give "abc:preview:1600".
        return cid + ":preview:" + beginTime;
    }

    public static List<VideoDownloadItem> getDownloadItems(String cid) {
        if (getVideoDownloadItemBox() != null) {
            // Matches cid case-sensitively; returns an empty list when the box is unavailable.
            return getVideoDownloadItemBox().query().equal(VideoDownloadItem_.cid, cid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().find();
        } else {
            return new ArrayList<>();
        }
    }

    public static List<VideoDownloadItem> getDownloadItems() {
        if (getVideoDownloadItemBox() != null) {
            return getVideoDownloadItemBox().query().build().find();
        } else {
            return new ArrayList<>();
        }
    }

    public static SubscriptionBuilder<List<VideoDownloadItem>> subscribeDownloadItems(String cid) {
        // Requires the box to exist, because the box is used here without a null check.
        return getVideoDownloadItemBox().query().equal(VideoDownloadItem_.cid, cid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().subscribe();
    }

    /**
     * Checks only the merged mp4 path, not the segment files.
     */
    public static boolean checkIsVideoFileExist(VideoDownloadItem itemResource) {
        return FileUtils.isFileExist(getCloudVideoDownloadPath(itemResource));
    }

    /**
     * Does nothing when the box is unavailable. Otherwise it removes the records first, then the
     * segment tasks, then the ERROR progress rows and the merged files.
     */
    public static void deleteDownloadItem(List<VideoDownloadItem> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        if (getVideoDownloadItemBox() != null) {
            getVideoDownloadItemBox().remove(itemList);
            deleteInProgressDownloadTask(itemList);
            deleteDownloadVideoFile(itemList);
        }
    }


    /**
     * Unlike the list overload, this removes tasks and files even when the box is unavailable;
     * item must be non-null.
     */
    public static void deleteDownloadItem(VideoDownloadItem item) {
        if (getVideoDownloadItemBox() != null) {
            getVideoDownloadItemBox().remove(item);
        }
        if (item.videoFragments != null && item.videoFragments.size() > 0) {
            for (String beginTime : item.videoFragments) {
                OkDownload.getInstance().removeTask(DownloaderWrapper.getVideoTag(item.cid, beginTime));
            }
        }
        // Runs after removeTask, so any ERROR Progress still found in the cache or database is
        // deleted from the download database and from the cache.
        deleteErrorDownloadItemIfNeeded(item);
        FileUtils.deleteFile(getCloudVideoDownloadPath(item));
    }

    private static void deleteInProgressDownloadTask(List<VideoDownloadItem> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        for (VideoDownloadItem item : itemList) {
            if (item.videoFragments != null && item.videoFragments.size() > 0) {
                for (String beginTime : item.videoFragments) {
                    OkDownload.getInstance().removeTask(DownloaderWrapper.getVideoTag(item.cid, beginTime));
                }
            }
        }
    }

    public static void deleteDownloadVideoFile(List<VideoDownloadItem> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }
        for (VideoDownloadItem item : itemList) {
            deleteErrorDownloadItemIfNeeded(item);
            FileUtils.deleteFile(getCloudVideoDownloadPath(item));
        }
    }

    /**
     * Builds the path as external storage + /DCIM/Camera/<cid>-<begin>-<end>.mp4. For example, cid
     * "abc" with times 100 and 200 gives .../DCIM/Camera/abc-100-200.mp4.
     */
    public static String getCloudVideoDownloadPath(VideoDownloadItem itemResource) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath())
                .append("/DCIM/Camera/")
                .append(itemResource.cid)
                .append("-")
                .append(itemResource.videoBeginTime)
                .append("-")
                .append(itemResource.videoEndTime)
                .append(".mp4");
        String path = sb.toString();
        // makeDirs is called with the file path on every call, including calls made only to check
        // existence or to delete.
        FileUtils.makeDirs(path);
        return path;
    }

    /**
     * Deletes only ERROR entries; finished or running segments keep their database rows.
     */
    public static void deleteErrorDownloadItemIfNeeded(VideoDownloadItem item) {
        if (item == null || item.videoFragments == null || item.videoFragments.size() == 0) {
            return;
        }
        for (String beginTime : item.videoFragments) {
            Progress progress = DownloaderWrapper.getProgress(item.cid, beginTime);
            if (progress != null && progress.status == Progress.ERROR) {
                DownloadManager.getInstance().delete(progress.tag);
                videoDBCache.remove(progress.tag);
            }
        }
    }

    public static String getCloudVideoFragmentItemPath(String cid, String beginTime) {
        Progress progress = getProgress(cid, beginTime);
        if (progress != null) {
            boolean isFileExist = FileUtils.isFileExist(progress.filePath);
            Log.d("GETPATH:", "isFileExist:" + isFileExist + ",filePath:" + progress.filePath);
            // Returns a path only when the file exists and the status is FINISH. A tag with no
            // Progress returns null without any side effects.
            if (isFileExist && progress.status == Progress.FINISH) {
                return progress.filePath;
            } else {
                // Any other known state, including a download that is still running or paused, has
                // its task, database row and cache entry removed, and the method returns null.
                removeDownTask(cid, beginTime);
            }
        }
        return null;
    }

    /**
     * @param item 传入视频实体，取出每一个item下的videoFragments字段数据并生成对应的视频文件路径和检查文件的存储状况
     */
    public static void loadVideoCacheAndCheckFile(VideoDownloadItem item) {
        // Returns without changes for a null item or null fragments. videoFragmentPaths and
        // errorFragments must be non-null, because they are cleared without a check.
        if (item == null || item.videoFragments == null) {
            return;
        }
        item.videoFragmentPaths.clear();
        item.errorFragments.clear();

        // isMergeSuccess only means that the merged mp4 file exists.
        item.isMergeSuccess = FileUtils.isFileExist(getCloudVideoDownloadPath(item));
        for (String beginTime : item.videoFragments) {
            Progress progress = getProgress(item.cid, beginTime);
            if (progress != null) {
                // A segment counts as usable when its file exists and its status is neither ERROR
                // nor NONE. This means a partial file from a running download is also added to
                // videoFragmentPaths.
                if (FileUtils.isFileExist(progress.filePath)
                        && progress.status != Progress.ERROR
                        && progress.status != Progress.NONE) {
                    item.videoFragmentPaths.add(progress.filePath);
                } else {
                    item.errorFragments.add(beginTime);
                    // The cache entry is dropped so the next getProgress call reads again from the
                    // task or the database.
                    videoDBCache.remove(progress.tag);
                }
            } else {
                item.errorFragments.add(beginTime);
                videoDBCache.remove(DownloaderWrapper.getVideoTag(item.cid, beginTime));
            }
        }
    }


    /* 依次查找下载任务、缓存和数据库中的Progress */
    public static Progress getProgress(String cid, String beginTime) {
        // Lookup order is live task, then cache, then database; the elapsed time is logged along
        // the way.
        long now = System.currentTimeMillis();
        String videoTag = getVideoTag(cid, beginTime);
        DownloadTask task = OkDownload.getInstance().getTask(videoTag);
        Log.e("GETP:", "point1 cost:" + (System.currentTimeMillis() - now) + "ms");

        Progress progress = null;
        if (task != null) {
            Log.e("GETP:", "Task Progress:" + task.progress);
            progress = task.progress;
        }

        if (progress != null) {
            // A live task's Progress always replaces the cached one, so the cache follows the
            // running download.
            videoDBCache.put(videoTag, progress);
        } else {
            progress = videoDBCache.get(videoTag);
        }
        if (progress != null) {
            return progress;
        }
        // The database is queried only on a cache miss. Only a non-null result is cached, so an
        // unknown tag goes to the database on every call.
        progress = DownloadManager.getInstance().get(videoTag);
        if (progress != null) {
            videoDBCache.put(videoTag, progress);
        }
        Log.e("GETP:", "getProgress cost:" + (System.currentTimeMillis() - now) + "ms");
        return progress;
    }


    public static void removeDownTask(String cid, String beginTime) {

        // Removes the tag from all three places getProgress reads, so a later lookup for it
        // returns null.
        String videoTag = DownloaderWrapper.getVideoTag(cid, beginTime);
        OkDownload.getInstance().removeTask(videoTag);
        DownloadManager.getInstance().delete(videoTag);
        videoDBCache.remove(videoTag);

    }


    /**
     * 合并ts文件。
     *
     * @param pathList    文件路径。
     * @param newFilePath 新文件路径。
     * @return 合并结果，-1失败，0成功。
     */
    public static int mergeTs(List<String> pathList, String newFilePath) {
        // An empty list returns -1; a null list throws before the try block is reached.
        if (pathList.size() == 0) {
            return -1;
        }
        List<File> fileList = new ArrayList<>();
        for (String path : pathList) {
            File file = new File(path);
            fileList.add(file);
        }
        try {
            File saveFile = new File(newFilePath);
            System.gc();
            // An existing target is deleted and then recreated by FileOutputStream. Otherwise an
            // empty file is created first.
            if (saveFile.exists()) {
                saveFile.delete();
            } else {
                saveFile.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(saveFile);
            // Copies 4096 bytes per read, appending the files in list order. Any exception, such
            // as a missing input file, leads to a return of -1.
            byte[] buffer = new byte[1024 * 4];
            int byteRead;
            for (File file : fileList) {
                FileInputStream inputStream = new FileInputStream(file);
                while ((byteRead = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, byteRead);
                }
                inputStream.close();
                outStream.flush();
            }
            outStream.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


}
