/*
 * Turns the "download_item" extra into exactly one onUrlReady call. The title is set from the
 * item's begin and end times, then the file check picks code 0 with the local path or code 1. A
 * missing extra gives code 1 before any title is set.
 */
package com.talririo.smartcall.activity.cloud.model;

import android.content.Intent;

import com.talririo.smartcall.activity.cloud.VideoPlayerContact;
import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.utils.DownloaderWrapper;
import com.talririo.smartcall.utils.TimeUtils;

/**
 * Model of a downloaded cloud clip: the merged mp4 of the "download_item" extra is played from
 * its local file.
 */
public class CloudVideoModel implements VideoPlayerContact.PlayerModel {
    private final VideoPlayerContact.PlayerPresent present;

    public CloudVideoModel(VideoPlayerContact.PlayerPresent present) {
        this.present = present;
    }

    /**
     * Reports 0 with the mp4 path when the merged file exists, else 1 (no video).
     */
    @Override
    public void process(Intent intent) {
        VideoDownloadItem item = intent.getParcelableExtra("download_item");
        if (item == null) {
            present.onUrlReady(1, null);
            return;
        }
        present.getPlayerView().setTitle(TimeUtils.getCloudDownloadTime(item.videoBeginTime, item.videoEndTime));
        if (DownloaderWrapper.checkIsVideoFileExist(item)) {
            // The path is only sent after the existence check, so the player is never given a file
            // missing at this moment.
            present.onUrlReady(0, DownloaderWrapper.getCloudVideoDownloadPath(item));
        } else {
            present.onUrlReady(1, null);
        }
    }
}
