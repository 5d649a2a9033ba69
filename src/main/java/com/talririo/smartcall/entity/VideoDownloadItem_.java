/*
 * Describes the VideoDownloadItem entity to ObjectBox. It gives the entity id and names, the nine
 * stored properties with ordinals, property ids and types, the id property, the cursor factory and
 * the id getter. VideoDownloadItemCursor reads the property ids from here when it writes entities.
 * Queries can use the public Property fields to refer to columns. The EntityInfo methods only
 * return the static fields, which are set up in declaration order with __INSTANCE before the
 * properties that name it as owner.
 */
package com.talririo.smartcall.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

public final class VideoDownloadItem_ implements EntityInfo<VideoDownloadItem> {

    public static final String __DB_NAME = "VideoDownloadItem";

    /**
     * The entity id in the ObjectBox model, which MsgChatItem_ sets to 10.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "VideoDownloadItem";

    public static final Class<VideoDownloadItem> __ENTITY_CLASS = VideoDownloadItem.class;

    public static final CursorFactory<VideoDownloadItem> __CURSOR_FACTORY = new VideoDownloadItemCursor.Factory();

    static final VideoDownloadItemIdGetter __ID_GETTER = new VideoDownloadItemIdGetter();

    public final static VideoDownloadItem_ __INSTANCE = new VideoDownloadItem_();

    /**
     * Marked as the id property by the true flag. Its boxed Long type allows null before the first
     * put.
     */
    public final static io.objectbox.Property<VideoDownloadItem> _id = new io.objectbox.Property<>(__INSTANCE, 0, 1, Long.class, "_id", true, "_id");

    public final static io.objectbox.Property<VideoDownloadItem> cid = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "cid");

    /**
     * Primitive long, so it always has a value and the cursor writes it without a null check.
     */
    public final static io.objectbox.Property<VideoDownloadItem> videoBeginTime = new io.objectbox.Property<>(__INSTANCE, 2, 3, Long.TYPE, "videoBeginTime");

    public final static io.objectbox.Property<VideoDownloadItem> videoEndTime = new io.objectbox.Property<>(__INSTANCE, 3, 4, Long.TYPE, "videoEndTime");

    public final static io.objectbox.Property<VideoDownloadItem> videoHttpPrefix = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "videoHttpPrefix");

    /**
     * Stored as a String column. StringListConverter maps it to and from the List field on the
     * entity.
     */
    public final static io.objectbox.Property<VideoDownloadItem> videoFragments = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "videoFragments", false, "videoFragments", StringListConverter.class, List.class);

    public final static io.objectbox.Property<VideoDownloadItem> previewImg = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "previewImg");

    /**
     * The ordinal continues at 7 while the property id jumps to 9. The cursor keys values by id,
     * so these two numbers are not interchangeable.
     */
    public final static io.objectbox.Property<VideoDownloadItem> isMergeSuccess = new io.objectbox.Property<>(__INSTANCE, 7, 9, Boolean.TYPE, "isMergeSuccess");

    /**
     * Last by ordinal (8) and id (10), though the entity declares deviceName second.
     */
    public final static io.objectbox.Property<VideoDownloadItem> deviceName = new io.objectbox.Property<>(__INSTANCE, 8, 10, String.class, "deviceName");

    /**
     * The order follows the ordinals 0 to 8 given above.
     */
    public final static io.objectbox.Property<VideoDownloadItem>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            _id,
            cid,
            videoBeginTime,
            videoEndTime,
            videoHttpPrefix,
            videoFragments,
            previewImg,
            isMergeSuccess,
            deviceName
    };

    /**
     * Must refer to the same Property as the id getter below, which reads _id.
     */
    public final static io.objectbox.Property<VideoDownloadItem> __ID_PROPERTY = _id;

    @Override
    public Class<VideoDownloadItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<VideoDownloadItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<VideoDownloadItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<VideoDownloadItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<VideoDownloadItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class VideoDownloadItemIdGetter implements IdGetter<VideoDownloadItem> {

        @Override
        public long getId(VideoDownloadItem object) {
            Long id = object._id;
            // A null _id means the item is not yet stored. It maps to 0, which ObjectBox reads as
            // a new object.
            return id != null ? id : 0;
        }
    }

}
