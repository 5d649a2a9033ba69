/*
 * ObjectBox entity and adapter row for one chat message, recording whether it came from the server
 * and whether it is a picture.
 */
package com.talririo.smartcall.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One row of the customer-feedback chat, stored in ObjectBox (entity id 10).
 * Item type 0: server text, 1: own text, 2: server picture.
 */
@Entity
public class MsgChatItem implements MultiItemEntity {
    @Id
    public Long id;
    /**
     * seconds
     */
    public long time;
    public String content;
    public boolean isServer;
    public String picUrl;

    /**
     * Empty constructor for ObjectBox.
     */
    public MsgChatItem() {
    }

    public MsgChatItem(String content, long time, boolean isServer) {
        this(content, time, isServer, null);
    }

    public MsgChatItem(String content, long time, boolean isServer, String picUrl) {
        this.content = content;
        this.time = time;
        this.isServer = isServer;
        this.picUrl = picUrl;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public int getItemType() {
        // Own messages are always type 1, even with a picture; a server message with a null or ""
        // picUrl is text (0), otherwise a picture (2).
        if (!isServer) {
            return 1;
        }
        return TextUtils.isEmpty(picUrl) ? 0 : 2;
    }
}
