/*
 * Holds one list message and exposes it to MsgTypeMap through the time and picture interfaces.
 * getPictures builds its list by calling getPicture for each index below count(), and each url is
 * wrapped in a GlideUrl.
 */
package com.talririo.smartcall.entity.msg;

import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.smartcall.utils.MsgTypeMap;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of a device's message list (element of MsgMsgListRsp), also passed as the Intent
 * extra "time" of PanoramicActivity: [cid, os, time, push_type, temp, tly, [url...]].
 * time in seconds; temp 1 with push_type 3/23/24 marks a cloud video; tly "0" = top mount;
 * urllist holds up to three picture urls.
 */
@Message
public class MsgData implements Serializable, MsgTypeMap.TimeAware, MsgTypeMap.PictureAware {
    @Index(0)
    public String cid = "";
    @Index(1)
    public int os;
    @Index(2)
    public long time;
    @Index(3)
    public int push_type;
    @Index(4)
    public int temp;
    @Index(5)
    public String tly = "";
    @Index(6)
    public List<String> urllist;

    public MsgData() {
    }

    @Override
    public long time() {
        return time;
    }

    @Override
    public List<GlideUrl> getPictures() {
        List<GlideUrl> pictures = new ArrayList<>();
        for (int i = 0; i < count(); i++) {
            pictures.add(getPicture(i));
        }
        return pictures;
    }

    @Override
    public GlideUrl getPicture(int index) {
        // Wraps the stored url unchanged; index must be below count().
        return new GlideUrl(urllist.get(index));
    }

    @Override
    public int count() {
        // A null urllist counts as zero pictures, so getPictures then returns an empty list.
        return urllist == null ? 0 : urllist.size();
    }
}
