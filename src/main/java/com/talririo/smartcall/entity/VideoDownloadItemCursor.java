/*
 * Writes a VideoDownloadItem into an ObjectBox store. put passes the fields to the native store in
 * two collect calls: the first carries the nullable strings and the converted fragment list, and
 * the second carries the id, deviceName and the primitive values. It then stores the assigned id
 * back on the entity. The Factory creates a cursor for each transaction, and VideoDownloadItem_
 * supplies it through its cursor factory.
 */
package com.talririo.smartcall.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

public final class VideoDownloadItemCursor extends Cursor<VideoDownloadItem> {
    /**
     * Turns the fragment list into its database form. There is one converter for each cursor
     * instance.
     */
    private final StringListConverter videoFragmentsConverter = new StringListConverter();

    private static final VideoDownloadItem_.VideoDownloadItemIdGetter ID_GETTER = VideoDownloadItem_.__ID_GETTER;

    /**
     * Property ids are cached once from VideoDownloadItem_, which avoids a lookup on every put.
     */
    private static final int __ID_cid = VideoDownloadItem_.cid.id;
    private static final int __ID_videoBeginTime = VideoDownloadItem_.videoBeginTime.id;
    private static final int __ID_videoEndTime = VideoDownloadItem_.videoEndTime.id;
    private static final int __ID_videoHttpPrefix = VideoDownloadItem_.videoHttpPrefix.id;
    private static final int __ID_videoFragments = VideoDownloadItem_.videoFragments.id;
    private static final int __ID_previewImg = VideoDownloadItem_.previewImg.id;
    private static final int __ID_isMergeSuccess = VideoDownloadItem_.isMergeSuccess.id;
    private static final int __ID_deviceName = VideoDownloadItem_.deviceName.id;

    public VideoDownloadItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VideoDownloadItem_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(VideoDownloadItem entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database.
     */
    @Override
    public long put(VideoDownloadItem entity) {
        String cid = entity.cid;
        // A property id of 0 tells the collect call to skip that slot, so null strings are left
        // out rather than written as null.
        int __id1 = cid != null ? __ID_cid : 0;
        String videoHttpPrefix = entity.videoHttpPrefix;
        int __id3 = videoHttpPrefix != null ? __ID_videoHttpPrefix : 0;
        List<String> videoFragments = entity.videoFragments;
        int __id4 = videoFragments != null ? __ID_videoFragments : 0;
        String previewImg = entity.previewImg;
        int __id5 = previewImg != null ? __ID_previewImg : 0;

        // The first call (flag 1) starts the put with no key. The list is converted only when it
        // is non-null, so the converter never sees null.
        collect400000(cursor, 0, 1,
                __id1, cid, __id3, videoHttpPrefix, __id4, __id4 != 0 ? videoFragmentsConverter.convertToDatabaseValue(videoFragments) : null, __id5, previewImg);

        Long _id = entity._id;
        String deviceName = entity.deviceName;
        int __id6 = deviceName != null ? __ID_deviceName : 0;
        // The second call (flag 2) finishes the put. The key is the current id, or 0 for a new
        // object, which makes ObjectBox assign one. Slots whose id is 0 are unused, and the
        // boolean is stored as the long 1 or 0.
        long __assignedId = collect313311(cursor, _id != null ? _id : 0, 2,
                __id6, deviceName, 0, null, 0, null, 0, null,
                __ID_videoBeginTime, entity.videoBeginTime, __ID_videoEndTime, entity.videoEndTime, __ID_isMergeSuccess,
                (long) (entity.isMergeSuccess ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Writing the id back means a later put of the same object updates its row instead of
        // inserting a new one.
        entity._id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements io.objectbox.internal.CursorFactory<VideoDownloadItem> {
        @Override
        public Cursor<VideoDownloadItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // Called by ObjectBox with the native cursor handle of the transaction.
            return new VideoDownloadItemCursor(tx, cursor, boxStore);
        }
    }
}
