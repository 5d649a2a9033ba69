/*
 * ObjectBox cursor that writes MsgChatItem objects, using the same pattern as LastVisitorCursor.
 * put gathers the fields into one native collect call and stores the returned id back on the
 * entity. The nested Factory lets MsgChatItem_ create this cursor for each transaction.
 */
package com.talririo.smartcall.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** Cursor implementation for entity class {@link MsgChatItem}. Note that this is a low-level class. */
public final class MsgChatItemCursor extends Cursor<MsgChatItem> {
  private final static MsgChatItem_.MsgChatItemIdGetter ID_GETTER = MsgChatItem_.__ID_GETTER;

  private final static int __ID_time = MsgChatItem_.time.id;
  private final static int __ID_content = MsgChatItem_.content.id;
  private final static int __ID_isServer = MsgChatItem_.isServer.id;
  private final static int __ID_picUrl = MsgChatItem_.picUrl.id;

  public MsgChatItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, MsgChatItem_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(MsgChatItem entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public long put(MsgChatItem entity) {
    String content = entity.content;
    // A null content or picUrl gets property id 0 and is skipped by the collect call.
    int idcontent = content != null ? __ID_content : 0;
    String picUrl = entity.picUrl;
    int idpicUrl = picUrl != null ? __ID_picUrl : 0;

    // time and isServer are primitives, so they are always written.
    int idtime = __ID_time;

    int idisServer = __ID_isServer;

    // A null id goes in as 0 so the store assigns a new one. isServer is passed as 1 or 0 because
    // its collect slot takes a long.
    Long id = entity.id;
    // flags 3: first and complete put in a single call
    long __assignedId = collect313311(cursor, id != null ? id : 0, 3,

    idcontent, content, idpicUrl, picUrl, 0, null, 0, null, idtime, entity.time, idisServer, entity.isServer ? 1L : 0L, 0, 0L,
        0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    entity.id = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<MsgChatItem> {
    @Override
    public Cursor<MsgChatItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new MsgChatItemCursor(tx, cursor, boxStore);
    }
  }
}
