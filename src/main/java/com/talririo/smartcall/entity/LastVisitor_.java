/*
 * Static metadata that describes LastVisitor to ObjectBox: the entity name and id, one Property
 * per field, the id getter and the cursor factory. The EntityInfo getters only return these
 * constants, so ObjectBox and LastVisitorCursor both take property ids, the id property and the
 * factory from here. Queries can use the Property constants to name fields.
 */
package com.talririo.smartcall.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity {@link LastVisitor}. Can be used for QueryBuilder and for referencing DB names.
 */
public final class LastVisitor_ implements EntityInfo<LastVisitor> {

  public static final String __DB_NAME = "LastVisitor";
  /**
   * This entity id, like the property ids below, has to agree with the model the store was built
   * from.
   */
  public static final int __ENTITY_ID = 7;
  public static final String __ENTITY_NAME = __DB_NAME;
  public static final Class<LastVisitor> __ENTITY_CLASS = LastVisitor.class;
  public static final CursorFactory<LastVisitor> __CURSOR_FACTORY = new LastVisitorCursor.Factory();
  final static LastVisitorIdGetter __ID_GETTER = new LastVisitorIdGetter();
  /**
   * __INSTANCE is created before the Property fields below, which take it as their owner during
   * static initialization.
   */
  public final static LastVisitor_ __INSTANCE = new LastVisitor_();

  static final class LastVisitorIdGetter implements IdGetter<LastVisitor> {
        @Override
        public long getId(LastVisitor object) {
            // A null id becomes 0, the value ObjectBox treats as an object not yet stored.
            Long id = object.id;
            return id != null ? id : 0;
        }
    }

    /**
     * Arguments are the owner, the field's ordinal in this class, its property id in the model,
     * its Java type and name. The true marks it as the id property, and the last argument is its
     * database name.
     */
    public final static Property<LastVisitor> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");

    public final static Property<LastVisitor> cid = new Property<>(__INSTANCE, 1, 2, String.class, "cid");

    public final static Property<LastVisitor> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    /**
     * Property ids jump from 3 to 7 here. They come from the model and do not follow the ordinal,
     * so the two numbers must not be swapped.
     */
    public final static Property<LastVisitor> visitorTime = new Property<>(__INSTANCE, 3, 7, Long.class, "visitorTime");

    public final static Property<LastVisitor> ossType = new Property<>(__INSTANCE, 4, 8, Long.class, "ossType");

    public final static Property<LastVisitor> imgUrl = new Property<>(__INSTANCE, 5, 9, String.class, "imgUrl");

    public final static Property<LastVisitor> personType = new Property<>(__INSTANCE, 6, 10, int.class, "personType");

    /**
     * Order follows the ordinals 0 to 6 given to each Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<LastVisitor>[] __ALL_PROPERTIES = new Property[]{
        id,
        cid,
        name,
        visitorTime,
        ossType,
        imgUrl,
        personType,
        };

    public final static Property<LastVisitor> __ID_PROPERTY = id;

    @Override
    public Class<LastVisitor> getEntityClass() {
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
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<LastVisitor>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LastVisitor> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LastVisitor> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LastVisitor> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
