/*
 * Msgpack message classes for the device-property (dp) protocol. Request classes preset their id
 * and offer chained setters, response classes are filled by unpacking, and the small value classes
 * describe dp payloads. Subclasses continue MHeader's indexes from 4, so every message packs as
 * one flat array. A shared static session fills an empty caller when a request is packed, and the
 * two template classes pack and unpack the list subclasses element by element.
 */
package com.talririo.publicApi;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.packer.Packer;
import org.msgpack.template.AbstractTemplate;
import org.msgpack.unpacker.Unpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备属性(DP)协议。每条 DP 消息都是一个数组，前四项是 [id, caller, callee, seq]，
 * 回复与请求用同一个 seq 对应；设备发出的消息 caller 为设备 cid。
 */
public class DP {

    /**
     * Each response id is its request id plus one: 20200 to 20201, 20202 to 20203, 20208 to 20209.
     */
    public static final int ID_QUERY = 20200;
    public static final int ID_QUERY_RSP = 20201;
    public static final int ID_SET = 20202;
    public static final int ID_SET_RSP = 20203;
    public static final int ID_QUERY_LIST = 20208;
    public static final int ID_QUERY_LIST_RSP = 20209;

    /**
     * map 中是否带有指定 dp 的值
     */
    public static boolean hasDpById(Map<Integer, MapArray> map, int id) {
        // False for a null map, a missing id, or an id mapped to an empty list; e.g. {201: []}
        // with id 201 gives false.
        if (map == null) {
            return false;
        }
        MapArray array = map.get(id);
        return array != null && array.size() > 0;
    }

    @Message
    public static class MHeader {
        /**
         * Shared by every header in the process; setSession turns null into the empty string, so
         * toByte never copies a null.
         */
        private static String sSession = "";

        @Index(0)
        public int mId;
        @Index(1)
        public String caller = "";
        @Index(2)
        public String callee = "";
        @Index(3)
        public long seq;
        /**
         * 收到的原始数据，由接收方填入，不参与打包
         */
        @Ignore
        public byte[] source;

        public static void setSession(String session) {
            sSession = session == null ? "" : session;
        }

        /**
         * 请求的 caller 为空时带上当前会话
         */
        public byte[] toByte() {
            // The session is written into the field itself, so once packed the object keeps it
            // even if setSession changes later.
            if (caller == null || caller.isEmpty()) {
                caller = sSession;
            }
            return MsgPackUtils.packNoThrow(this);
        }

        @Override
        public String toString() {
            return "MHeader{mId=" + mId + ", caller='" + caller + "', callee='" + callee + "', seq=" + seq + "}";
        }
    }

    /**
     * dp 值的版本，查询时 version 为 0 表示取最新的值
     */
    @Message
    public static class DPVersion {
        @Index(0)
        public long id;
        @Index(1)
        public long version;

        public DPVersion() {
        }

        /**
         * Leaves version at 0, the newest-value query the class comment describes.
         */
        public DPVersion(long id) {
            this.id = id;
        }

        public DPVersion(long id, long version) {
            this.id = id;
            this.version = version;
        }
    }

    @Message
    public static class DPValue {
        /**
         * One stored value, packed as [version, value]; this is the element type of MapArray.
         */
        @Index(0)
        public long version;
        @Index(1)
        public byte[] value;
    }

    @Message
    public static class DPMsg {
        /**
         * One dp to set or report, packed as [id, version, value].
         */
        @Index(0)
        public long id;
        @Index(1)
        public long version;
        @Index(2)
        public byte[] value;

        public DPMsg() {
        }

        public DPMsg(long id, long version, byte[] value) {
            this.id = id;
            this.version = version;
            this.value = value;
        }
    }

    @Message
    public static class DPMsgRet {
        /**
         * Per-dp result inside SetDPRsp, packed as [id, ret].
         */
        @Index(0)
        public long id;
        @Index(1)
        public int ret;
    }

    /**
     * 一个 dp 的多个历史值
     */
    public static class MapArray extends ArrayList<DPValue> {
    }

    /**
     * 要查询的 dp 列表
     */
    public static class MapVersionArray extends ArrayList<DPVersion> {
    }

    public static class MapArrayTemplate extends AbstractTemplate<MapArray> {
        @Override
        public void write(Packer packer, MapArray v, boolean required) throws IOException {
            // A null list becomes msgpack nil; otherwise each DPValue is written as its own array
            // inside the outer one.
            if (v == null) {
                packer.writeNil();
                return;
            }
            packer.writeArrayBegin(v.size());
            for (DPValue value : v) {
                packer.write(value);
            }
            packer.writeArrayEnd();
        }

        @Override
        public MapArray read(Unpacker u, MapArray to, boolean required) throws IOException {
            // Nil is accepted only for an optional field; a required one goes on to
            // readArrayBegin.
            if (!required && u.trySkipNil()) {
                return null;
            }
            // The array header gives the count, so exactly that many DPValue entries are read
            // before the array end.
            int size = u.readArrayBegin();
            // When the unpacker supplies an existing list, entries are appended to it rather than
            // to a fresh one.
            MapArray array = to == null ? new MapArray() : to;
            for (int i = 0; i < size; i++) {
                array.add(u.read(DPValue.class));
            }
            u.readArrayEnd();
            return array;
        }
    }

    public static class MapVersionArrayTemplate extends AbstractTemplate<MapVersionArray> {
        @Override
        public void write(Packer packer, MapVersionArray v, boolean required) throws IOException {
            // Same layout as MapArrayTemplate, with DPVersion elements packed as [id, version].
            if (v == null) {
                packer.writeNil();
                return;
            }
            packer.writeArrayBegin(v.size());
            for (DPVersion version : v) {
                packer.write(version);
            }
            packer.writeArrayEnd();
        }

        @Override
        public MapVersionArray read(Unpacker u, MapVersionArray to, boolean required) throws IOException {
            if (!required && u.trySkipNil()) {
                return null;
            }
            int size = u.readArrayBegin();
            MapVersionArray array = to == null ? new MapVersionArray() : to;
            for (int i = 0; i < size; i++) {
                array.add(u.read(DPVersion.class));
            }
            u.readArrayEnd();
            return array;
        }
    }

    /**
     * 查询 dp：[20200, caller, callee, seq, limit, asc, [[id, version]...]]
     */
    @Message
    public static class QueryDP extends MHeader {
        @Index(4)
        public int limit = 1;
        @Index(5)
        public boolean asc;
        /**
         * Starts empty; queryData stores the caller's list itself, so later changes to that list
         * reach the request.
         */
        @Index(6)
        public ArrayList<DPVersion> list = new ArrayList<>();

        public QueryDP() {
            // Only the id is preset; an empty caller is later filled from the session by toByte.
            mId = ID_QUERY;
        }

        public QueryDP setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public QueryDP setCallee(String callee) {
            this.callee = callee;
            return this;
        }

        public QueryDP setSeq(long seq) {
            this.seq = seq;
            return this;
        }

        public QueryDP setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public QueryDP setAse(boolean asc) {
            this.asc = asc;
            return this;
        }

        public QueryDP queryData(ArrayList<DPVersion> list) {
            this.list = list;
            return this;
        }
    }

    /**
     * 查询结果：[20201, cid, callee, seq, {id: [[version, value]...]}]
     */
    @Message
    public static class QueryDPRsp extends MHeader {
        /**
         * Unpacked keyed by dp id; read it through hasDpById to handle a null map or empty lists.
         */
        @Index(4)
        public Map<Integer, MapArray> map;
    }

    /**
     * 设置 dp：[20202, caller, callee, seq, [[id, version, value]...]]
     */
    @Message
    public static class SetDP extends MHeader {
        /**
         * Starts empty; setList stores the caller's list itself rather than copying it.
         */
        @Index(4)
        public List<DPMsg> list = new ArrayList<>();

        public SetDP() {
            mId = ID_SET;
        }

        public SetDP setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public SetDP setCallee(String callee) {
            this.callee = callee;
            return this;
        }

        public SetDP setSeq(long seq) {
            this.seq = seq;
            return this;
        }

        public SetDP setList(List<DPMsg> list) {
            this.list = list;
            return this;
        }
    }

    /**
     * 设置结果：[20203, cid, callee, seq, [[id, ret]...]]
     */
    @Message
    public static class SetDPRsp extends MHeader {
        /**
         * Results as [id, ret] pairs; the response is matched to its SetDP by seq.
         */
        @Index(4)
        public List<DPMsgRet> rspList;
    }

    /**
     * 设备上报或同步的 dp：20210 / 20211，[id, cid, callee, seq, [[id, version, value]...]]
     */
    @Message
    public static class ReceivedDP extends MHeader {
        /**
         * Unlike SetDP, this list is not preset, so it is null until unpacked.
         */
        @Index(4)
        public List<DPMsg> list;
    }

    /**
     * 按时间查询 dp 列表：[20208, caller, callee, seq, time, [id...]]
     */
    @Message
    public static class QueryListDp extends MHeader {
        @Index(4)
        public long time;
        /**
         * Unlike QueryDP there are no setters here; time and reqList are assigned directly, and
         * reqList starts null.
         */
        @Index(5)
        public ArrayList<Integer> reqList;

        public QueryListDp() {
            mId = ID_QUERY_LIST;
        }
    }

    @Message
    public static class DPNet {
        /**
         * Payload layouts: each of these classes packs as an array in field index order, e.g.
         * DPNet as [net, ssid].
         */
        @Index(0)
        public int net;
        @Index(1)
        public String ssid;
    }

    @Message
    public static class DPSdStatus {
        @Index(0)
        public int err;
        @Index(1)
        public boolean hasSdcard;
    }

    @Message
    public static class DPSdcardSummary {
        /**
         * Same two facts as DPSdStatus in the opposite index order, so the two are not
         * interchangeable when unpacking.
         */
        @Index(0)
        public boolean hasSdcard;
        @Index(1)
        public int errCode;
    }

    @Message
    public static class DPCameraFocus {
        @Index(0)
        public int zoom;
    }

    @Message
    public static class DPCameraShakingMachine {
        @Index(0)
        public int direction;
        @Index(1)
        public int angle;
    }

    @Message
    public static class DPShakingMachineEnding {
        @Index(0)
        public int whichDirection;
    }

    @Message
    public static class DPCustomizedRecord {
        @Index(0)
        public int type;
        @Index(1)
        public String url;
        @Index(2)
        public int ossType;
    }
}
