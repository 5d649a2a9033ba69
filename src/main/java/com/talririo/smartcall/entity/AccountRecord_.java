/*
 * Describes the AccountRecord entity to ObjectBox: its name, numeric entity id, the three Property
 * descriptors used for queries and column mapping, the id getter and the cursor factory. Each
 * interface method returns one of these static fields. AccountRecordCursor reads the account and
 * password property ids and the id getter from here when it writes an entity, so both classes must
 * agree on them.
 */
package com.talririo.smartcall.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "AccountRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AccountRecord_ implements EntityInfo<AccountRecord> {

    public static final String __ENTITY_NAME = "AccountRecord";
    public static final int __ENTITY_ID = 6;
    public static final String __DB_NAME = __ENTITY_NAME;
    public static final Class<AccountRecord> __ENTITY_CLASS = AccountRecord.class;
    public static final CursorFactory<AccountRecord> __CURSOR_FACTORY = new AccountRecordCursor.Factory();
    static final AccountRecordIdGetter __ID_GETTER = new AccountRecordIdGetter();
    /**
     * Static fields initialise in text order, so __INSTANCE must be declared before the Property
     * fields that take it as their first argument, or they would receive null.
     */
    public final static AccountRecord_ __INSTANCE = new AccountRecord_();

    public final static Property<AccountRecord> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    /**
     * Property id 2 is the value AccountRecordCursor.put sends for the account field; the second
     * argument, 1, matches its position in __ALL_PROPERTIES.
     */
    public final static Property<AccountRecord> account = new Property<>(__INSTANCE, 1, 2, String.class, "account");
    public final static Property<AccountRecord> password = new Property<>(__INSTANCE, 2, 3, String.class, "password");

    @SuppressWarnings("unchecked")
    public final static Property<AccountRecord>[] __ALL_PROPERTIES = new Property[]{
        id,
        account,
        password
    };
    public final static Property<AccountRecord> __ID_PROPERTY = id;

    @Override
    public Class<AccountRecord> getEntityClass() {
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
    public Property<AccountRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<AccountRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AccountRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AccountRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 6, which has to stay equal to __ENTITY_ID above.
        return 6;
    }

    static final class AccountRecordIdGetter implements IdGetter<AccountRecord> {
        @Override
        public long getId(AccountRecord object) {
            Long id = object.id;
            // A null id maps to 0, the id ObjectBox treats as an object that has not been stored
            // yet.
            return id != null ? id : 0;
        }
    }
}
