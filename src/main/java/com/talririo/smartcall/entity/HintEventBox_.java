/*
 * Describes the HintEventBox entity to ObjectBox: its name, entity id 4, Property descriptors for
 * id, key and value, the id getter and the cursor factory. The EntityInfo methods only hand back
 * these static fields. HintEventBoxCursor takes the key and value property ids and the id getter
 * from this class, so a change to either class has to be matched in the other.
 */
package com.talririo.smartcall.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "HintEventBox". Can be used for QueryBuilder and for referencing DB names.
 */
public final class HintEventBox_ implements EntityInfo<HintEventBox> {

    public static final String __ENTITY_NAME = "HintEventBox";
    public static final int __ENTITY_ID = 4;
    public static final String __DB_NAME = __ENTITY_NAME;
    public static final Class<HintEventBox> __ENTITY_CLASS = HintEventBox.class;
    public static final CursorFactory<HintEventBox> __CURSOR_FACTORY = new HintEventBoxCursor.Factory();
    static final HintEventBoxIdGetter __ID_GETTER = new HintEventBoxIdGetter();
    /**
     * Declared before the Property fields because static initialisers run top to bottom, and each
     * Property is built with this instance.
     */
    public final static HintEventBox_ __INSTANCE = new HintEventBox_();

    public final static Property<HintEventBox> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    /**
     * Property id 2 is what HintEventBoxCursor.put passes for key; index 1 is its slot in
     * __ALL_PROPERTIES.
     */
    public final static Property<HintEventBox> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");
    public final static Property<HintEventBox> value = new Property<>(__INSTANCE, 2, 3, String.class, "value");

    @SuppressWarnings("unchecked")
    public final static Property<HintEventBox>[] __ALL_PROPERTIES = new Property[]{
        id,
        key,
        value
    };
    public final static Property<HintEventBox> __ID_PROPERTY = id;

    @Override
    public Class<HintEventBox> getEntityClass() {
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
    public Property<HintEventBox>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HintEventBox> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HintEventBox> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HintEventBox> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Literal that must match __ENTITY_ID.
        return 4;
    }

    static final class HintEventBoxIdGetter implements IdGetter<HintEventBox> {
        @Override
        public long getId(HintEventBox object) {
            Long id = object.id;
            // Null becomes 0, the id ObjectBox uses for an object not yet put.
            return id != null ? id : 0;
        }
    }
}
