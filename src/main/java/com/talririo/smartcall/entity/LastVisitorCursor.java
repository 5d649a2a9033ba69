/*
 * ObjectBox cursor that writes LastVisitor objects into the store. The property ids are read once
 * from LastVisitor_ into static fields. put packs every field into one native collect call and
 * gives a property id of 0 for each null field, so that field is left out. It then writes the id
 * the store returns back into the entity. The nested Factory is the object LastVisitor_ hands to
 * ObjectBox so it can create this cursor for a given transaction.
 */
package com.talririo.smartcall.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** Cursor implementation for entity class {@link LastVisitor}. Note that this is a low-level class. */
public final class LastVisitorCursor extends Cursor<LastVisitor> {
  /**
   * Shared id getter from LastVisitor_, which turns a null id into 0.
   */
  private final static LastVisitor_.LastVisitorIdGetter ID_GETTER = LastVisitor_.__ID_GETTER;

  /**
   * Property ids copied from the metadata class once, so put does not look them up on each call.
   */
  private final static int __ID_cid = LastVisitor_.cid.id;
  private final static int __ID_name = LastVisitor_.name.id;
  private final static int __ID_visitorTime = LastVisitor_.visitorTime.id;
  private final static int __ID_ossType = LastVisitor_.ossType.id;
  private final static int __ID_imgUrl = LastVisitor_.imgUrl.id;
  private final static int __ID_personType = LastVisitor_.personType.id;

  public LastVisitorCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, LastVisitor_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(LastVisitor entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(LastVisitor entity) {
    String cid = entity.cid;
    // A property id of 0 tells the collect call to skip that slot, so a null cid, name or imgUrl
    // is not written at all.
    int idcid = cid != null ? __ID_cid : 0;
    String name = entity.name;
    int idname = name != null ? __ID_name : 0;
    String imgUrl = entity.imgUrl;
    int idimgUrl = imgUrl != null ? __ID_imgUrl : 0;

    Long visitorTime = entity.visitorTime;
    int idvisitorTime = visitorTime != null ? __ID_visitorTime : 0;
    Long ossType = entity.ossType;
    int idossType = ossType != null ? __ID_ossType : 0;

    // personType is a primitive int, so it has no null case and is always written.
    int idpersonType = __ID_personType;

    // A null id is passed as 0, which ObjectBox reads as a new object and gives the next free id.
    // For example, a visitor with id null gets a fresh id, while one with id 42 overwrites record
    // 42.
    Long id = entity.id;
    // flags 3: first and complete put in a single call
    long __assignedId = collect313311(cursor, id != null ? id : 0, 3,

    idcid, cid, idname, name, idimgUrl, imgUrl, 0, null, idvisitorTime, visitorTime != null ? visitorTime : 0, idossType, ossType != null ? ossType : 0,
        idpersonType, entity.personType, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Storing the assigned id back on the entity makes a later put of the same object update that
    // record instead of inserting another.
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<LastVisitor> {
    @Override
    public Cursor<LastVisitor> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new LastVisitorCursor(tx, cursor, boxStore);
    }
  }
}
