/*
 * Manages cloud-video downloads on top of OkGo/OkDownload and stores each requested clip as a
 * VideoDownloadItem in ObjectBox. A clip is split into fragments keyed by the tag cid:begin, and
 * each fragment is one OkDownload task. A fragment's Progress is looked up through a chain of the
 * live task, the in-memory videoDBCache and OkGo's DownloadManager database. Starting, checking
 * and deleting all rebuild tags from an item's cid and videoFragments, so those begin strings must
 * match the ones used when the tasks were created.
 */
package com.talririo.smartcall.module.download.model;

import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.DswLog;
import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.entity.VideoDownloadItem_;
import com.talririo.smartcall.oss.CloudVideo;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.PathGetter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.reactive.SubscriptionBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloaderWrapper {
    private final static String CLOUD_VIDEO_DOWNLOAD_PATH = PathGetter.getVideoPath();
    private static Box<VideoDownloadItem> videoDownloadItemBox;
    /**
     * Tag-to-Progress cache shared by all methods. getProgress fills it, and entries are dropped
     * whenever a fragment is restarted, removed or found failed, so a later lookup falls through
     * to the live task or the database.
     */
    private static Map<String, Progress> videoDBCache = new ConcurrentHashMap<>();

    public static Map<String, Progress> getVideoDBCache() {
        return videoDBCache;
    }

    /**
     * Creates the box on first use with double-checked locking on DownloadManager.class.
     * BoxStore.getDefault() must already be built before the first call.
     */
    public static Box<VideoDownloadItem> getVideoDownloadItemBox() {
        if (videoDownloadItemBox == null) {
            synchronized (DownloadManager.class) {
                if (videoDownloadItemBox == null) {
                    videoDownloadItemBox = BoxStore.getDefault().boxFor(VideoDownloadItem.class);
                }
            }
        }
        return videoDownloadItemBox;
    }

    private DownloaderWrapper() {
        throw new AssertionError();
    }

    /**
     * A missing or failed fragment task gets a fresh GET of prefix + url, which is saved to the
     * download database and started. A failed task is removed first so its tag can be reused.
     * Paused tasks are resumed, and tasks in any other state are left alone.
     */
    public static void startDownload(String cid, String prefix, ArrayList<CloudVideo> infos) {
        if (infos == null || infos.size() == 0) {
            DswLog.d("Cloud Video Download Information is NULL,SKIPPED");
            return;
        }
        for (CloudVideo info : infos) {
            String tag = getVideoTag(cid, String.valueOf(info.begin));
            videoDBCache.remove(tag);
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task == null || task.progress.status == Progress.ERROR) {
                if (task != null && task.progress.status == Progress.ERROR) {
                    OkDownload.getInstance().removeTask(tag);
                }
                GetRequest<File> request = OkGo.get(prefix + info.url);
                OkDownload.request(tag, request).save().start();
            } else if (task.progress.status == Progress.PAUSE) {
                OkDownload.restore(task.progress);
            }
        }
    }

    /**
     * selectTime must hold at least two values, read as the clip's begin and end. Unlike
     * startDownload, a fragment whose finished file is already on disk is not fetched again. The
     * item is stored with every fragment begin, including the skipped ones.
     */
    public static void startDownloadCloudVideoTask(String cid, long[] selectTime, String prefix, ArrayList<CloudVideo> infos) {

        if (infos == null || infos.size() == 0) {
            DswLog.d("Cloud Video Download Information is NULL,SKIPPED");
            return;
        }
        // Sets the folder on the shared OkDownload instance before any task below is created, so
        // these fragments are saved under the TS path.
        OkDownload.getInstance().setFolder(PathGetter.getTsPath());
        VideoDownloadItem item = new VideoDownloadItem();
        item.cid = cid;
        item.videoBeginTime = selectTime[0];
        item.videoEndTime = selectTime[1];
        item.videoHttpPrefix = prefix;
        List<String> videoBegins = new ArrayList<>();
        for (CloudVideo info : infos) {
            videoBegins.add(String.valueOf(info.begin));
            String tag = getVideoTag(cid, String.valueOf(info.begin));
            videoDBCache.remove(tag);
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task == null || task.progress.status == Progress.ERROR) {
                String cloudVideoFragmentItemPath = getCloudVideoFragmentItemPath(cid, String.valueOf(info.begin));
                // For a failed task, the lookup finds ERROR, clears the task, database row and
                // cache through removeDownTask, and returns null, so a new request is made. A null
                // task with a finished database entry whose file exists returns its path and is
                // skipped.
                if (TextUtils.isEmpty(cloudVideoFragmentItemPath)) {
                    GetRequest<File> request = OkGo.get(prefix + info.url);
                    OkDownload.request(tag, request).save().start();
                }
            } else if (task.progress.status == Progress.PAUSE) {
                OkDownload.restore(task.progress);
            }
        }

        item.videoFragments = videoBegins;
        getVideoDownloadItemBox().put(item);
    }

    /**
     * Joins cid and begin: cid abc and begin 1200 give abc:1200. The same string is both the
     * OkDownload task tag and the videoDBCache key.
     */
    public static String getVideoTag(String cid, String begin) {
        return cid + ":" + begin;
    }

    /**
     * Builds a key, not a file path: cid abc and picture p.jpg give abc:preview:p.jpg.
     */
    public static String getPreviewPicturePath(String cid, String picName) {
        return cid + ":preview:" + picName;
    }

    public static List<VideoDownloadItem> getDownloadItems(String cid) {
        return getVideoDownloadItemBox().query().equal(VideoDownloadItem_.cid, cid).build().find();
    }

    public static List<VideoDownloadItem> getDownloadItems() {
        return getVideoDownloadItemBox().query().build().find();
    }

    /**
     * Returns a builder only; nothing is delivered until the caller adds an observer.
     */
    public static SubscriptionBuilder<List<VideoDownloadItem>> subscribeDownloadItems(String cid) {
        return getVideoDownloadItemBox().query().equal(VideoDownloadItem_.cid, cid).build().subscribe();
    }

    public static boolean checkIsVideoFileExist(VideoDownloadItem item) {
        return FileUtils.isFileExist(getCloudVideoDownloadPath(item));
    }

    /**
     * The order is database rows, then live fragment tasks, then files. A null or empty list does
     * nothing.
     */
    public static void deleteDownloadItem(List<VideoDownloadItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        getVideoDownloadItemBox().remove(items);
        deleteInProgressDownloadTask(items);
        deleteDownloadVideoFile(items);
    }

    public static void deleteDownloadItem(VideoDownloadItem item) {
        getVideoDownloadItemBox().remove(item);
        if (item.videoFragments != null && item.videoFragments.size() > 0) {
            for (String s : item.videoFragments) {
                OkDownload.getInstance().removeTask(getVideoTag(item.cid, s));
            }
        }
        deleteErrorDownloadItemIfNeeded(item);
        FileUtils.deleteFile(getCloudVideoDownloadPath(item));
    }

    private static void deleteInProgressDownloadTask(List<VideoDownloadItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (VideoDownloadItem item : items) {
            if (item.videoFragments != null && item.videoFragments.size() > 0) {
                for (String s : item.videoFragments) {
                    OkDownload.getInstance().removeTask(getVideoTag(item.cid, s));
                }
            }
        }
    }

    public static void deleteDownloadVideoFile(List<VideoDownloadItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (VideoDownloadItem item : items) {
            deleteErrorDownloadItemIfNeeded(item);
            FileUtils.deleteFile(getCloudVideoDownloadPath(item));
        }
    }

    /**
     * For example, cid abc, begin 100 and end 200 give the video path followed by abc-100-200.mp4.
     * makeDirs is called every time, including from checks and deletions.
     */
    public static String getCloudVideoDownloadPath(VideoDownloadItem item) {
        String res = CLOUD_VIDEO_DOWNLOAD_PATH + item.cid + "-" + item.videoBeginTime + "-" + item.videoEndTime + ".mp4";
        FileUtils.makeDirs(res);
        return res;
    }

    /**
     * Only fragments whose Progress is ERROR lose their download-database row and cache entry.
     * Their OkDownload tasks are left in place.
     */
    public static void deleteErrorDownloadItemIfNeeded(VideoDownloadItem item) {
        if (item == null || item.videoFragments == null || item.videoFragments.size() == 0) {
            return;
        }
        List<String> fragments = item.videoFragments;
        for (String fragment : fragments) {
            Progress p = getProgress(item.cid, fragment);
            if (p != null && p.status == Progress.ERROR) {
                DownloadManager.getInstance().delete(p.tag);
                videoDBCache.remove(p.tag);
            }
        }
    }

    /**
     * Returns a fragment's file path only when its Progress is FINISH and the file exists. Any
     * other known Progress is purged from the task, the database and the cache. Null is returned
     * in that case and also when no Progress is found.
     */
    public static String getCloudVideoFragmentItemPath(String cid, String fragment) {
        String res = null;
        Progress downloadItem = getProgress(cid, fragment);
        if (downloadItem != null) {
            boolean isExist = FileUtils.isFileExist(downloadItem.filePath);
            Log.d("GETPATH:", "isFileExist:"+isExist+",filePath:"+downloadItem.filePath);
            if (isExist && downloadItem.status == Progress.FINISH) {
                res = downloadItem.filePath;
            } else {
                removeDownTask(cid, fragment);
            }
        }
        return res;
    }

    /**
     * Rebuilds the item's view of disk state. isMergeSuccess reflects whether the merged mp4
     * exists, and each fragment goes either into errorFragments or, by its file path, into
     * videoFragmentPaths, in videoFragments order. Both lists must be non-null.
     */
    public static void loadVideoCacheAndCheckFile(VideoDownloadItem videoItem) {
        if (videoItem == null || videoItem.videoFragments == null) {
            return;
        }
        videoItem.videoFragmentPaths.clear();
        videoItem.errorFragments.clear();
        String downloadPath = getCloudVideoDownloadPath(videoItem);
        videoItem.isMergeSuccess = FileUtils.isFileExist(downloadPath);

        List<String> fragments = videoItem.videoFragments;
        for (String fragment : fragments) {
            Progress downloadItem = getProgress(videoItem.cid, fragment);
            if (downloadItem != null) {
                boolean isExist = FileUtils.isFileExist(downloadItem.filePath);
                // A fragment counts as usable when its file exists and its status is neither ERROR
                // nor NONE, so partly downloaded or paused files are listed as paths too.
                if (!isExist || downloadItem.status == Progress.ERROR || downloadItem.status == Progress.NONE) {
                    videoItem.errorFragments.add(fragment);
                    videoDBCache.remove(downloadItem.tag);
                } else {
                    videoItem.videoFragmentPaths.add(downloadItem.filePath);
                }
            } else {
                videoItem.errorFragments.add(fragment);
                videoDBCache.remove(getVideoTag(videoItem.cid, fragment));
            }
        }
    }

    /**
     * Looks up the live OkDownload task first, then videoDBCache, then the DownloadManager
     * database. A live task's Progress always overwrites the cache entry, and a database hit is
     * cached for later calls. Null means all three missed.
     */
    public static Progress getProgress(String cid, String fragment) {
        long start = System.currentTimeMillis();
        String tag = getVideoTag(cid, fragment);
        Progress progress = null;
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        long point1 = System.currentTimeMillis();
        Log.e("GETP:", "point1 cost:"+(point1 - start)+"ms");
        if(task!=null){
            Log.e("GETP:", "Task Progress:"+task.progress);
            progress = task.progress;
        }
        if (progress != null) {
            videoDBCache.put(tag, progress);
        } else {
            progress = videoDBCache.get(tag);
        }
        if (progress == null) {
            progress = DownloadManager.getInstance().get(tag);
            if (progress != null) {
                videoDBCache.put(tag, progress);
            }
            long point2 = System.currentTimeMillis();
            long cost = point2 - start;
            Log.e("GETP:", "getProgress cost:"+cost+"ms");
        }
        return progress;
    }

    /**
     * Removes the fragment from all three lookup layers, so a later getProgress finds nothing
     * until the fragment is requested again.
     */
    public static void removeDownTask(String cid, String fragment) {
        String tag = getVideoTag(cid, fragment);
        OkDownload.getInstance().removeTask(tag);
        DownloadManager.getInstance().delete(tag);
        videoDBCache.remove(tag);
    }
}
