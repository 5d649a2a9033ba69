/*
 * Describes one recorded video clip to be fetched in fragments: a time range, a URL prefix, the
 * fragment names and a preview image. The same object is stored by ObjectBox through
 * VideoDownloadItemCursor and passed between Android components as a Parcelable. The transient
 * fields hold progress and status at run time. They are neither stored nor parcelled, so they
 * start at their defaults after either trip.
 */
package com.talririo.smartcall.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadItem implements Parcelable {

    /**
     * Null until the first put. The cursor then writes the assigned id back here.
     */
    public Long _id;

    public String cid;
    public String deviceName;
    public long videoBeginTime;       //视频开始点
    public long videoEndTime;         //视频结束点
    public String videoHttpPrefix;    //视频片段下载前缀
    public List<String> videoFragments;//视频片段名称集合
    public String previewImg;         //点播视频第一帧图片地址
    public boolean isMergeSuccess = false;

    //不需要持久化到数据库的字段
    public transient long maxProgress;
    public transient double currentProgress;
    public transient long loadSpeed;
    public transient long size;
    public transient boolean isChecked;

    /**
     * volatile so that a status change written by one thread is seen by others reading this item.
     */
    public transient volatile int downloadStatus = 0;
    public transient List<String> errorFragments = new ArrayList<>();
    public transient List<String> videoFragmentPaths = new ArrayList<>();

    public VideoDownloadItem() {
    }

    /**
     * The read order must match writeToParcel field for field, or the values shift. deviceName and
     * isMergeSuccess are not parcelled, so a copy gets null and false.
     */
    protected VideoDownloadItem(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        cid = in.readString();
        videoBeginTime = in.readLong();
        videoEndTime = in.readLong();
        videoHttpPrefix = in.readString();
        // Android returns null here when a null list was written, so videoFragments may stay null.
        videoFragments = in.createStringArrayList();
        previewImg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_id);
        dest.writeString(cid);
        dest.writeLong(videoBeginTime);
        dest.writeLong(videoEndTime);
        dest.writeString(videoHttpPrefix);
        dest.writeStringList(videoFragments);
        dest.writeString(previewImg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoDownloadItem> CREATOR = new Creator<VideoDownloadItem>() {
        @Override
        public VideoDownloadItem createFromParcel(Parcel in) {
            return new VideoDownloadItem(in);
        }

        @Override
        public VideoDownloadItem[] newArray(int size) {
            return new VideoDownloadItem[size];
        }
    };
}
