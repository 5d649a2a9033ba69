/*
 * Describes the MsgChatItem entity to ObjectBox: its entity id and names, its five stored
 * properties with their ordinals and property ids, which property is the id, and how to get a
 * cursor factory and id getter. The static fields are set up in declaration order, so __INSTANCE
 * is created before the Property fields that take it as their owner. The EntityInfo methods only
 * return these static fields.
 */
package com.talririo.smartcall.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MsgChatItem_ implements EntityInfo<MsgChatItem> {

    public static final String __DB_NAME = "MsgChatItem";

    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "MsgChatItem";

    public static final Class<MsgChatItem> __ENTITY_CLASS = MsgChatItem.class;

    public static final CursorFactory<MsgChatItem> __CURSOR_FACTORY = new MsgChatItemCursor.Factory();

    static final MsgChatItemIdGetter __ID_GETTER = new MsgChatItemIdGetter();

    public final static MsgChatItem_ __INSTANCE = new MsgChatItem_();

    /**
     * The arguments are ordinal 0, property id 1, a boxed Long type and the name. The true flag
     * marks this as the id property, which __ID_PROPERTY also points to.
     */
    public final static io.objectbox.Property<MsgChatItem> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");

    public final static io.objectbox.Property<MsgChatItem> time = new io.objectbox.Property<>(__INSTANCE, 1, 2, Long.TYPE, "time");

    public final static io.objectbox.Property<MsgChatItem> content = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "content");

    public final static io.objectbox.Property<MsgChatItem> isServer = new io.objectbox.Property<>(__INSTANCE, 3, 4, Boolean.TYPE, "isServer");

    public final static io.objectbox.Property<MsgChatItem> picUrl = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "picUrl");

    /**
     * The array order follows the ordinals 0 to 4 given to the properties above.
     */
    public final static io.objectbox.Property<MsgChatItem>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            time,
            content,
            isServer,
            picUrl
    };

    public final static io.objectbox.Property<MsgChatItem> __ID_PROPERTY = id;

    @Override
    public Class<MsgChatItem> getEntityClass() {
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
    public io.objectbox.Property<MsgChatItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<MsgChatItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MsgChatItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MsgChatItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class MsgChatItemIdGetter implements IdGetter<MsgChatItem> {

        @Override
        public long getId(MsgChatItem object) {
            Long id = object.id;
            // A null id means the object has not been stored yet. It is reported as 0, which
            // ObjectBox reads as a new object that needs an id.
            return id != null ? id : 0;
        }
    }

}
