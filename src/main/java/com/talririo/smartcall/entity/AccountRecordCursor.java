/*
 * Writes AccountRecord objects into the ObjectBox store. put reads the id, account and password
 * fields and passes them to the base Cursor's native collect call. It then stores the returned id
 * back on the entity. The nested Factory builds a cursor for a given transaction, and the property
 * ids and id getter used here are taken from AccountRecord_.
 */
package com.talririo.smartcall.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "AccountRecord". Note that Cursor instances are not thread-safe.
 */
public final class AccountRecordCursor extends Cursor<AccountRecord> {
    private final static AccountRecord_.AccountRecordIdGetter ID_GETTER = AccountRecord_.__ID_GETTER;

    private final static int __ID_account = AccountRecord_.account.id;
    private final static int __ID_password = AccountRecord_.password.id;

    public AccountRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AccountRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(AccountRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(AccountRecord entity) {
        Long id = entity.id;
        String account = entity.account;
        // A null field is passed with property id 0 instead of its real id, so no value is written
        // for it; the same rule applies to password below.
        int __id1 = account != null ? __ID_account : 0;
        String password = entity.password;
        int __id2 = password != null ? __ID_password : 0;

        // A null id is sent as 0, which makes the store assign a new id; a non-null id writes over
        // the record with that id.
        long insertedId = collect313311(cursor, id != null ? id : 0L, 3,
                __id1, account, __id2, password, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back makes a later put of the same object update its record instead of
        // inserting a second one.
        entity.id = insertedId;
        return insertedId;
    }

    static final class Factory implements CursorFactory<AccountRecord> {
        @Override
        public Cursor<AccountRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AccountRecordCursor(tx, cursor, boxStore);
        }
    }
}
