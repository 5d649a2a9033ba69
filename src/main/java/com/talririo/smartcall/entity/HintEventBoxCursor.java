/*
 * Writes HintEventBox objects into the ObjectBox store. put takes the id and the key and value
 * strings and hands them to the base Cursor's native collect call. It then copies the id the store
 * returns back onto the entity. Factory creates a cursor per transaction, and the property ids and
 * id getter come from HintEventBox_.
 */
package com.talririo.smartcall.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "HintEventBox". Note that Cursor instances are not thread-safe.
 */
public final class HintEventBoxCursor extends Cursor<HintEventBox> {
    private final static HintEventBox_.HintEventBoxIdGetter ID_GETTER = HintEventBox_.__ID_GETTER;

    private final static int __ID_key = HintEventBox_.key.id;
    private final static int __ID_value = HintEventBox_.value.id;

    public HintEventBoxCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HintEventBox_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(HintEventBox entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(HintEventBox entity) {
        Long id = entity.id;
        String key = entity.key;
        // A null key or value is sent with property id 0 in place of its real id, so that field is
        // left unwritten.
        int __id1 = key != null ? __ID_key : 0;
        String value = entity.value;
        int __id2 = value != null ? __ID_value : 0;

        // A null id goes in as 0 and the store picks a new id; any other id replaces the stored
        // record with that id.
        long insertedId = collect313311(cursor, id != null ? id : 0L, 3,
                __id1, key, __id2, value, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Keeping the returned id on the object lets a repeated put update the same record.
        entity.id = insertedId;
        return insertedId;
    }

    static final class Factory implements CursorFactory<HintEventBox> {
        @Override
        public Cursor<HintEventBox> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HintEventBoxCursor(tx, cursor, boxStore);
        }
    }
}
